/*
 * Builds and carries an immutable user. createUserInfo parses a server answer's data map, stamps
 * the login type and time, and makes the result the current user in UserHelper. createUserData
 * cuts a user down to what the game may see. getBuilder copies every value back into a Builder so
 * a changed or saved copy can be built.
 */
package com.synono.sdk.openapi.base.open.model;

import com.synono.sdk.openapi.base.open.helper.UserHelper;

import java.util.Map;

/**
 * The logged-in user, also the saved-account record (its Builder is the stored entity).
 */
public class UserInfo {

    private final long id;
    private final String userId;
    private final String token;
    private final String mobile;
    private final String avatar;
    private final boolean visitor;
    private final int realNameAuthStatus;
    private final int age;
    private final String wxOpenId;
    private final String wxUnionId;
    private final String qqOpenId;
    private final String qqUnionId;
    /**
     * Set locally when the user is created, not taken from the server data.
     */
    private final int localLoginType;
    /**
     * The millisecond wall-clock time at which createUserInfo built the user.
     */
    private final long localLoginTime;

    private UserInfo(Builder builder) {
        id = builder.id;
        userId = builder.userId;
        token = builder.token;
        mobile = builder.mobile;
        avatar = builder.avatar;
        visitor = builder.visitor;
        realNameAuthStatus = builder.realNameAuthStatus;
        age = builder.age;
        wxOpenId = builder.wxOpenId;
        wxUnionId = builder.wxUnionId;
        qqOpenId = builder.qqOpenId;
        qqUnionId = builder.qqUnionId;
        localLoginType = builder.localLoginType;
        localLoginTime = builder.localLoginTime;
    }

    /**
     * The user of a login or binding answer's data, logged in now by the given type. It becomes the
     * current user that UserHelper gives.
     */
    public static UserInfo createUserInfo(int loginType, Map<String, String> data) {
        // Missing keys leave string fields null and numeric fields 0. Only the exact "1" marks a
        // visitor, so "true" does not.
        UserInfo userInfo = new Builder().setUserId(data.get("user_id")).setToken(data.get("token"))
                .setMobile(data.get("mobile")).setAvatar(data.get("avatar"))
                .setVisitor("1".equals(data.get("is_visitor")))
                .setRealNameAuthStatus(toInt(data.get("real_name_auth_status"))).setAge(toInt(data.get("age")))
                .setWXOpenId(data.get("wx_open_id")).setWXUnionId(data.get("wx_union_id"))
                .setQQOpenId(data.get("qq_open_id")).setQQUnionId(data.get("qq_union_id"))
                .setLocalLoginType(loginType).setLocalLoginTime(System.currentTimeMillis()).build();
        // A side effect: every call replaces the process's current user, even when the caller only
        // wanted the object.
        UserHelper.getInstance().setCurrentUserInfo(userInfo);
        return userInfo;
    }

    /**
     * What the game is told of the user: its id and token, visitor and real-name state and age.
     */
    public static UserInfo createUserData(UserInfo userInfo) {
        // Leaves out the row id, mobile, avatar, social ids and login time. A null user gives
        // null, and UserHelper is not touched.
        return userInfo == null ? null : new Builder().setUserId(userInfo.userId).setToken(userInfo.token)
                .setVisitor(userInfo.visitor).setRealNameAuthStatus(userInfo.realNameAuthStatus)
                .setAge(userInfo.age).setLocalLoginType(userInfo.localLoginType).build();
    }

    private static int toInt(String value) {
        try {
            // No trim here, unlike AppInfo, so " 18" gives 0, as do null and any text that is not
            // a number.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A Builder holding this user's values, for saving or changing it.
     */
    public Builder getBuilder() {
        // Copies every field, the row id included, so the rebuilt user keeps pointing at the same
        // saved record.
        return new Builder().setId(id).setUserId(userId).setToken(token).setMobile(mobile)
                .setAvatar(avatar).setVisitor(visitor).setRealNameAuthStatus(realNameAuthStatus)
                .setAge(age).setWXOpenId(wxOpenId).setWXUnionId(wxUnionId).setQQOpenId(qqOpenId)
                .setQQUnionId(qqUnionId).setLocalLoginType(localLoginType)
                .setLocalLoginTime(localLoginTime);
    }

    /**
     * The saved record's row id (0 when not saved).
     */
    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isVisitor() {
        return visitor;
    }

    /**
     * 0 not verified, 2 verification failed, 3 verified.
     */
    public int getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public int getAge() {
        return age;
    }

    public String getWXOpenId() {
        return wxOpenId;
    }

    public String getWXUnionId() {
        return wxUnionId;
    }

    public String getQQOpenId() {
        return qqOpenId;
    }

    public String getQQUnionId() {
        return qqUnionId;
    }

    /**
     * How the user logged in: 2 WeChat, 3 QQ, 4 account and password, 5 mobile, 6 visitor.
     */
    public int getLocalLoginType() {
        return localLoginType;
    }

    public long getLocalLoginTime() {
        return localLoginTime;
    }

    @Override
    public String toString() {
        // The token and the social ids are left out of the printed form.
        return "UserInfo{id=" + id + ", userId='" + userId + "', mobile='" + mobile
                + "', visitor=" + visitor + ", realNameAuthStatus=" + realNameAuthStatus
                + ", age=" + age + ", localLoginType=" + localLoginType
                + ", localLoginTime=" + localLoginTime + "}";
    }

    /**
     * Every setter returns the builder for chaining. Fields never set stay 0, false or null.
     */
    public static class Builder {
        private long id;
        private String userId;
        private String token;
        private String mobile;
        private String avatar;
        private boolean visitor;
        private int realNameAuthStatus;
        private int age;
        private String wxOpenId;
        private String wxUnionId;
        private String qqOpenId;
        private String qqUnionId;
        private int localLoginType;
        private long localLoginTime;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setVisitor(boolean visitor) {
            this.visitor = visitor;
            return this;
        }

        public Builder setRealNameAuthStatus(int realNameAuthStatus) {
            this.realNameAuthStatus = realNameAuthStatus;
            return this;
        }

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public Builder setWXOpenId(String wxOpenId) {
            this.wxOpenId = wxOpenId;
            return this;
        }

        public Builder setWXUnionId(String wxUnionId) {
            this.wxUnionId = wxUnionId;
            return this;
        }

        public Builder setQQOpenId(String qqOpenId) {
            this.qqOpenId = qqOpenId;
            return this;
        }

        public Builder setQQUnionId(String qqUnionId) {
            this.qqUnionId = qqUnionId;
            return this;
        }

        public Builder setLocalLoginType(int localLoginType) {
            this.localLoginType = localLoginType;
            return this;
        }

        public Builder setLocalLoginTime(long localLoginTime) {
            this.localLoginTime = localLoginTime;
            return this;
        }

        public UserInfo build() {
            // The constructor copies the current values, so changing the builder later does not
            // alter UserInfo objects already built.
            return new UserInfo(this);
        }
    }
}
