/*
 * Channel user plugin: initUser runs the base setup, login, logout and account switching go to the
 * JYBridge singleton, sharing and WeChat mini-program launches go to AuthProxy, and the loading,
 * stage and role reporting hooks do nothing.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.proxy.plugin.base.UserBasePlugin;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

public class UserPlugin extends UserBasePlugin {

    /**
     * Runs the three base steps in order: lifecycle callbacks, then the WeChat and QQ Auth from
     * config, then the shake listener that re-shows the float view.
     */
    @Override
    public void initUser(Application application) {
        init(application);
        initAuth(application);
        initShake(application);
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        JYBridge.getInstance().login(activity, listener);
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        JYBridge.getInstance().logout(activity, listener);
    }

    @Override
    public void shareWX(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener) {
        // Share and mini-program arguments are passed to AuthProxy in its parameter order, with no
        // null checks in this class.
        AuthProxy.getInstance().shareWX(activity, title, thumb, content, webpageUrl, listener);
    }

    @Override
    public void shareWXTimeLine(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener) {
        // Same argument order as shareWX, forwarded to AuthProxy's timeline method.
        AuthProxy.getInstance().shareWXTimeLine(activity, title, thumb, content, webpageUrl, listener);
    }

    @Override
    public void shareQQ(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener) {
        // AuthProxy takes the arguments reordered: appName first, then title, content, picUrl and
        // url, so picUrl and url swap places relative to this method's signature.
        AuthProxy.getInstance().shareQQ(activity, appName, title, content, picUrl, url, listener);
    }

    @Override
    public void shareQQZone(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener) {
        // Uses the same reordering as shareQQ.
        AuthProxy.getInstance().shareQQZone(activity, appName, title, content, picUrl, url, listener);
    }

    @Override
    public void openWXMiniProgram(Activity activity, String miniProgramUserName, String miniProgramPath, OpenMiniProgramListener miniProgramListener) {
        AuthProxy.getInstance().openWXMiniProgram(activity, miniProgramUserName, miniProgramPath, miniProgramListener);
    }

    @Override
    public void switching() {
        // Switching is handled entirely by JYBridge; no state is kept in this class.
        JYBridge.getInstance().switching();
    }

    /**
     * The loading and stage hooks are empty, so stage numbers and completion flags are ignored.
     */
    @Override
    public void loadingStart() {

    }

    @Override
    public void stageStart(int stage) {

    }

    @Override
    public void stageEnd(int stage, boolean isComplete) {

    }

    @Override
    public void loadingEnd() {

    }

    /**
     * The role and game-entry reporting hooks ignore the JYGameInfo passed in.
     */
    @Override
    public void loginFinish(JYGameInfo gameInfo) {

    }

    @Override
    public void createRole(JYGameInfo gameInfo) {

    }

    @Override
    public void enterGame(JYGameInfo gameInfo) {

    }

    @Override
    public void roleLevel(JYGameInfo gameInfo) {

    }
}
