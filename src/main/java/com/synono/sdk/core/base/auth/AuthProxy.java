/*
 * Wraps the Auth builder for QQ and WeChat login, opening a WeChat mini program, and link sharing
 * to QQ, QZone, WeChat chats and the WeChat timeline. Each public method picks a platform with
 * Auth.withQQ or Auth.withWX, sets a numeric action code and the payload fields on the builder,
 * then calls build with an anonymous AuthCallback. That callback turns cancel, failure and success
 * into calls on the caller's listener. Login results are repacked into a Bundle of strings, and a
 * mini-program result is passed on as the response's extMsg. Every listener call is behind a null
 * check, so passing a null listener just drops the outcome.
 */
package com.synono.sdk.core.base.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.base.AuthCallback;
import com.synono.sdk.core.base.auth.base.UserInfoForThird;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Has no instance fields, so every call is independent and one instance can serve any number of
 * requests in a row.
 */
public class AuthProxy {

    /**
     * Created eagerly when the class loads; getInstance returns whatever this public field holds
     * at the moment of the call.
     */
    public static volatile AuthProxy authProxy = new AuthProxy();

    public static AuthProxy getInstance() {
        return authProxy;
    }

    /**
     * QQ登录
     *
     * @param context 上下文
     */
    public void loginQQ(Context context, final ThirdLoginListener loginListener) {
        // Logged on every call, before the platform flow starts, whatever the caller's local state
        // is.
        LogUtils.d("本地信息解析失败，或者为空，触发第三方授权登录");
        // Action 121 is the same value loginWX uses, so both login methods take the builder down
        // the same path and differ only in the platform chosen by withQQ or withWX.
        Auth.withQQ(context)
                .setAction(121)
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        // Cancel and failure each report their outcome first and then call
                        // onFinish, so a listener sees the result before any cleanup it does in
                        // onFinish.
                        if (loginListener != null) {
                            loginListener.onCancel();
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (loginListener != null) {
                            loginListener.onFailure(code, msg);
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {
                        // userInfoForThird is read with no null check, so a null value here throws
                        // before the listener is reached.
                        LogUtils.d("QQ登录成功：" + userInfoForThird.userInfo);
                        // The Bundle uses flat string keys. A field that is null is stored as a
                        // null value, and getString on that key then returns null. For example, an
                        // empty unionid reads back as null, not as a missing-key default.
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", userInfoForThird.openid);
                        bundle.putString("unionid", userInfoForThird.unionid);
                        bundle.putString("nickname", userInfoForThird.nickname);
                        bundle.putString("sex", userInfoForThird.sex);
                        bundle.putString("country", userInfoForThird.country);
                        bundle.putString("province", userInfoForThird.province);
                        bundle.putString("city", userInfoForThird.city);
                        bundle.putString("headimgurl", userInfoForThird.headimgurl);
                        // The Bundle is built even when no listener is given; only the delivery is
                        // skipped.
                        if (loginListener != null) {
                            loginListener.onSuccess(bundle);
                        }
                    }
                });
    }

    /**
     * 微信登录
     *
     * @param context 上下文
     */
    public void loginWX(Context context, final ThirdLoginListener loginListener) {
        // Same unconditional log line as loginQQ.
        LogUtils.d("本地信息解析失败，或者为空，触发第三方授权登录");
        // Mirrors loginQQ with the WeChat platform. The callback and Bundle keys are identical, so
        // callers can read either login result with the same code.
        Auth.withWX(context)
                .setAction(121)
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            // Same order as in loginQQ: the outcome first, then onFinish.
                            loginListener.onCancel();
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (loginListener != null) {
                            loginListener.onFailure(code, msg);
                            loginListener.onFinish();
                        }
                    }

                    @Override
                    public void onSuccessForLogin(UserInfoForThird userInfoForThird) {
                        LogUtils.d("微信登录成功：" + userInfoForThird.userInfo);
                        // The keys match loginQQ exactly. Renaming one here without renaming it
                        // there would make the two login results differ for callers.
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", userInfoForThird.openid);
                        bundle.putString("unionid", userInfoForThird.unionid);
                        bundle.putString("nickname", userInfoForThird.nickname);
                        bundle.putString("sex", userInfoForThird.sex);
                        bundle.putString("country", userInfoForThird.country);
                        bundle.putString("province", userInfoForThird.province);
                        bundle.putString("city", userInfoForThird.city);
                        bundle.putString("headimgurl", userInfoForThird.headimgurl);
                        if (loginListener != null) {
                            loginListener.onSuccess(bundle);
                        }
                    }
                });
    }

    /**
     * 微信主动打开微信小程序
     *
     * @param context 上下文
     */
    public void openWXMiniProgram(Context context, String openMiniProgramId, String openMiniProgramPath, final OpenMiniProgramListener listener) {
        LogUtils.d("打开微信小程序");
        // Action 137 is used only here. The mini-program id and path are passed to the builder as
        // given, with no checks in this method.
        Auth.withWX(context)
                .setAction(137)
                .openMiniProgramId(openMiniProgramId)
                .openMiniProgramPath(openMiniProgramPath)
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("取消打开微信小程序");
                        // OpenMiniProgramListener gets no finish call; cancel and failure each end
                        // the flow with a single callback.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e("打开微信小程序失败：code：" + code + "  msg：" + msg);
                        if (listener != null) {
                            listener.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccessForOpenMiniProgram(WXLaunchMiniProgram.Resp resp) {
                        // extMsg is forwarded without change. If the mini program returns "abc",
                        // the listener receives onSuccess("abc"); a null extMsg is passed as null.
                        String extraData = resp.extMsg;
                        LogUtils.d("打开微信小程序成功：extraData：" + extraData);
                        if (listener != null) {
                            listener.onSuccess(extraData);
                        }
                    }
                });
    }

    /**
     * QQ分享(网站图片链接)
     *
     * @param context     上下文
     * @param shareName   名称
     * @param shareTitle  标题
     * @param description 描述
     * @param shareUrl    图片地址
     * @param targetUrl   跳转地址
     */
    public void shareQQ(Context context, String shareName, String shareTitle, String description, String shareUrl, String targetUrl, final ShareListener shareListener) {
        LogUtils.d("QQ分享");
        // Action 133 is shared with shareQQZone; the two builds differ only in that one sets
        // shareToQzone(true).
        Auth.withQQ(context)
                .setAction(133)
                .shareImageName(shareName)
                .shareImageTitle(shareTitle)
                .shareImageDescription(description)
                .shareImageUrl(shareUrl)
                .shareImageTargetUrl(targetUrl)
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("QQ分享取消");
                        // Share listeners have no finish callback; each outcome is a single call
                        // to onShareCancel, onShareFailure or onShareSuccess.
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e("QQ分享失败：code：" + code + " msg：" + msg);
                        if (shareListener != null) {
                            shareListener.onShareFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("QQ分享成功");
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }
                });
    }

    /**
     * QQ空间分享(网站图片链接)
     *
     * @param context     上下文
     * @param shareName   名称
     * @param shareTitle  标题
     * @param description 描述
     * @param shareUrl    图片地址
     * @param targetUrl   跳转地址
     */
    public void shareQQZone(Context context, String shareName, String shareTitle, String description, String shareUrl, String targetUrl, final ShareListener shareListener) {
        // Uses the same log text as shareQQ, so the logs alone cannot tell a QQ share from a QZone
        // share.
        LogUtils.d("QQ分享");
        Auth.withQQ(context)
                .setAction(133)
                .shareToQzone(true)
                .shareImageName(shareName)
                .shareImageTitle(shareTitle)
                .shareImageDescription(description)
                .shareImageUrl(shareUrl)
                .shareImageTargetUrl(targetUrl)
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("QQ分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e("QQ分享失败：code：" + code + " msg：" + msg);
                        // The failure code and message come from the callback and are forwarded
                        // unchanged.
                        if (shareListener != null) {
                            shareListener.onShareFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("QQ分享成功");
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }
                });
    }

    /**
     * 微信好友分享(网站图片链接)
     *
     * @param context      上下文
     * @param shareTitle  标题
     * @param bitmap    图片bitmap
     * @param description 描述
     * @param targetUrl   跳转地址
     */
    public void shareWX(Context context, String shareTitle, Bitmap bitmap, String description, String targetUrl, final ShareListener shareListener) {
        LogUtils.d("微信分享");
        // Action 132 covers both WeChat link shares. shareToSession here and shareToTimeline in
        // shareWXTimeLine pick the destination.
        Auth.withWX(context)
                .setAction(132)
                .shareLinkTitle(shareTitle)
                .shareLinkImage(bitmap)
                .shareLinkDescription(description)
                .shareLinkUrl(targetUrl)
                .shareToSession()
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("微信分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Error logs carry both code and message, so a failure can be matched to
                        // the code the listener receives.
                        LogUtils.e("微信分享失败：code：" + code + " msg：" + msg);
                        if (shareListener != null) {
                            shareListener.onShareFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("微信分享成功");
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }
                });
    }

    /**
     * 微信朋友圈分享(网站图片链接)
     *
     * @param context     上下文
     * @param shareTitle  标题
     * @param bitmap      图片
     * @param description 描述
     * @param targetUrl   跳转地址
     */
    public void shareWXTimeLine(Context context, String shareTitle, Bitmap bitmap, String description, String targetUrl, final ShareListener shareListener) {
        LogUtils.d("微信分享");
        // Apart from shareToTimeline in place of shareToSession, this build is identical to
        // shareWX, log text included.
        Auth.withWX(context)
                .setAction(132)
                .shareLinkTitle(shareTitle)
                .shareLinkImage(bitmap)
                .shareLinkDescription(description)
                .shareLinkUrl(targetUrl)
                .shareToTimeline()
                .build(new AuthCallback() {
                    @Override
                    public void onCancel() {
                        LogUtils.e("微信分享取消");
                        if (shareListener != null) {
                            shareListener.onShareCancel();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LogUtils.e("微信分享失败：code：" + code + " msg：" + msg);
                        if (shareListener != null) {
                            shareListener.onShareFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccessForShare() {
                        LogUtils.d("微信分享成功");
                        // As with the other shares, success reaches the listener only when a
                        // listener was passed in.
                        if (shareListener != null) {
                            shareListener.onShareSuccess();
                        }
                    }
                });
    }

}
