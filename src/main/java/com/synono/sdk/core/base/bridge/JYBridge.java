/*
 * Gives callers a single shared account entry point that forwards each UserBase operation to a
 * UserProxy created in the constructor. Each forwarding method first checks that the delegate is
 * non-null. When there is no delegate, getTempUserId returns an empty string instead.
 */
package com.synono.sdk.core.base.bridge;

import android.app.Activity;

import com.synono.sdk.core.base.bridge.base.UserBase;
import com.synono.sdk.core.base.bridge.proxy.UserProxy;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

public class JYBridge implements UserBase {

    /**
     * Created eagerly when the class loads. getInstance returns whatever this public field
     * currently holds, so assigning it changes the instance every later caller gets.
     */
    public static volatile JYBridge bridge = new JYBridge();

    public static JYBridge getInstance() {
        return bridge;
    }

    public final UserBase userBase;

    /**
     * Each JYBridge owns its own UserProxy, so login state such as the temporary user id and the
     * logout flag belongs to that instance.
     */
    public JYBridge() {
        userBase = new UserProxy();
    }

    @Override
    public void binding(UserInfo userInfo) {
        if (userBase != null)
            userBase.binding(userInfo);
    }

    @Override
    public void clearAccount() {
        if (userBase != null)
            userBase.clearAccount();
    }

    @Override
    public String getTempUserId() {
        // The empty string is only the fallback when there is no delegate; otherwise the proxy's
        // value is returned, which can still be null before any temporary-account lookup has run.
        return userBase != null ? userBase.getTempUserId() : "";
    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {
        if (userBase != null)
            userBase.login(activity, loginListener);
    }

    @Override
    public void logout(Activity activity) {
        if (userBase != null)
            userBase.logout(activity);
    }

    @Override
    public void realNameAuth(UserInfo userInfo) {
        if (userBase != null)
            userBase.realNameAuth(userInfo);
    }

    @Override
    public void showAboutWXLoginTip(Activity activity) {
        if (userBase != null)
            userBase.showAboutWXLoginTip(activity);
    }

    @Override
    public void showRealNameAuthFailureTip(Activity activity, UserInfo userInfo) {
        if (userBase != null)
            userBase.showRealNameAuthFailureTip(activity, userInfo);
    }

    @Override
    public void switching() {
        if (userBase != null)
            userBase.switching();
    }

    /**
     * This listener overload is the account-cancel path; the one-argument overload above is the
     * plain logout.
     */
    @Override
    public void logout(Activity activity, LogoutListener logoutListener) {
        if (userBase != null)
            userBase.logout(activity, logoutListener);
    }

}
