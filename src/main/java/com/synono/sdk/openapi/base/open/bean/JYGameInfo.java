/*
 * Plain holder of the player's account, server, role and VIP facts, filled through setters.
 * BISysHelper.getBIAppInfo reads it and copies each field into a map under the same snake_case
 * key. Nothing is checked or derived here; each setter simply replaces its field.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * The game's player, server and role, handed to JYSDK with the game's events.
 */
public class JYGameInfo {

    private String user_id;
    private String user_name;
    /**
     * Unset numbers stay 0 and unset strings stay null. getBIAppInfo turns each number into text
     * with String.valueOf, so an unset level is reported as "0".
     */
    private int user_level;
    /**
     * Both creation times are stored exactly as given; nothing in this class converts or checks
     * them.
     */
    private long user_create_time;
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private int role_level;
    private long role_create_time;
    private int vip_level;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public long getUser_create_time() {
        return user_create_time;
    }

    public void setUser_create_time(long user_create_time) {
        this.user_create_time = user_create_time;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getRole_level() {
        return role_level;
    }

    public void setRole_level(int role_level) {
        this.role_level = role_level;
    }

    public long getRole_create_time() {
        return role_create_time;
    }

    public void setRole_create_time(long role_create_time) {
        this.role_create_time = role_create_time;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }
}
