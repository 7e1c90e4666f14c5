/*
 * Contract a channel implements for its account side. initUser gets the Application. Login,
 * logout, the shares and opening a mini program get the Activity to work from and a listener. The
 * remaining methods take no listener and return nothing, so they only pass the game's progress to
 * the channel: switching, loading, numbered stages, and role events carrying a JYGameInfo.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

/**
 * The account part of a channel: login, shares and the game's events.
 */
public interface UserBaseProxy {

    void initUser(Application application);

    void login(Activity activity, LoginListener listener);

    void logout(Activity activity, LogoutListener listener);

    /**
     * The WX shares take the thumbnail as a Bitmap, while the QQ shares below take a picture URL
     * and an app name instead.
     */
    void shareWX(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener);

    void shareWXTimeLine(Activity activity, String title, Bitmap thumb, String content, String webpageUrl, ShareListener listener);

    void shareQQ(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener);

    void shareQQZone(Activity activity, String title, String content, String url, String picUrl, String appName, ShareListener listener);

    void openWXMiniProgram(Activity activity, String miniProgramUserName, String miniProgramPath, OpenMiniProgramListener miniProgramListener);

    void switching();

    void loadingStart();

    /**
     * The stage number is chosen by the caller, and stageEnd also carries whether that stage was
     * completed.
     */
    void stageStart(int stage);

    void stageEnd(int stage, boolean isComplete);

    void loadingEnd();

    /**
     * All four role events take the same JYGameInfo type, so implementations read the game's
     * details from it rather than from separate arguments.
     */
    void loginFinish(JYGameInfo gameInfo);

    void createRole(JYGameInfo gameInfo);

    void enterGame(JYGameInfo gameInfo);

    void roleLevel(JYGameInfo gameInfo);
}
