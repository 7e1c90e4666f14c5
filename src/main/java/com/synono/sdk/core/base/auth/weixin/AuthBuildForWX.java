/*
 * Drives WeChat OpenSDK requests for one operation picked by an action code: login, opening a web
 * view, launching a mini-program, or sharing text, an image, music, video, a link or a
 * mini-program card. build checks the client and the inputs, then dispatches on mAction to a
 * method that fills a request and sends it through the process-wide static mApi, which init must
 * create first. The client's reply reaches Controller, whose callback hands the activity intent to
 * mApi. onReq and onResp map the outcome to AuthCallback methods and both end in destroy. For
 * login, the returned code goes to GetInfo, which fetches the user profile on a background thread
 * and reports back.
 */
package com.synono.sdk.core.base.auth.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.base.AuthCallback;
import com.synono.sdk.core.base.auth.base.BaseAuthBuild;
import com.synono.sdk.core.base.auth.base.BaseAuthBuildForWX;
import com.synono.sdk.core.base.auth.base.UserInfoForThird;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class AuthBuildForWX extends BaseAuthBuildForWX {

    /**
     * Static, so one IWXAPI is shared by every AuthBuildForWX and Controller in the process; init
     * creates it once and later builders reuse it.
     */
    public static IWXAPI mApi; // 客户端实例

    public AuthBuildForWX(Context context) {
        super(context);
    }

    /**
     * getAuthBuild casts a new AuthBuildForWX to whatever T the caller asks for; the cast is
     * unchecked, so a T that AuthBuildForWX does not extend fails with ClassCastException where
     * the result is assigned.
     */
    public static Auth.AuthBuildFactory getFactory() {
        return new Auth.AuthBuildFactory() {
            @Override
            public <T extends BaseAuthBuild> T getAuthBuild(Context context) {
                return (T) new AuthBuildForWX(context);
            }
        };
    }

    // 微信回调
    public static class Controller implements IWXAPIEventHandler, BaseAuthBuildForWX.Controller {

        public AuthBuildForWX mBuild;
        public Activity mActivity;

        public Controller(AuthBuildForWX build, Activity activity) {
            mBuild = build;
            mActivity = activity;
        }

        /**
         * Passes the activity's launch intent to mApi, which calls onReq or onResp on this object;
         * if init never created mApi, neither handler runs.
         */
        @Override
        public void callback() {
            if (mApi != null) {
                mApi.handleIntent(mActivity.getIntent(), this);
            }
        }

        @Override
        public void destroy() {
            // Finishes the hosting activity, then tears down the builder; nulling both fields
            // makes a repeated destroy a no-op.
            if (mActivity != null) {
                mActivity.finish();
                mActivity = null;
            }
            if (mBuild != null) {
                mBuild.destroy();
                mBuild = null;
            }
        }

        @Override
        public void onReq(BaseReq baseReq) {
            // Only action 111, which build sends to rouseWeb, treats an incoming request as
            // success, passing the request type as a string; for any other action the request just
            // leads to destroy.
            if (mBuild.mAction == 111) {
                mBuild.mCallback.onSuccessForRouse(String.valueOf(baseReq.getType()), "微信签约成功");
            }
            destroy();
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // A null response skips the switch and goes straight to destroy without reporting
            // anything.
            if (baseResp != null) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED://此类错误码：拒绝授权
                    case BaseResp.ErrCode.ERR_USER_CANCEL://此类错误码：用户取消
                        mBuild.mCallback.onCancel();
                        break;
                    case BaseResp.ErrCode.ERR_OK:             //此类错误码：授权回调

                        // Success is routed by response type: a mini-program launch passes its
                        // response through, a login response hands its authorization code to
                        // getInfo, and a message response reports a finished share; any other type
                        // reports nothing.
                        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                            mBuild.mCallback.onSuccessForOpenMiniProgram((WXLaunchMiniProgram.Resp) baseResp);
                        } else if (baseResp instanceof SendAuth.Resp && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                            // GetInfo keeps its own reference to the callback, taken when it is
                            // constructed, so the destroy below, which runs before the background
                            // request finishes, does not cut off the login result.
                            mBuild.getInfo(((SendAuth.Resp) baseResp).code);
                        } else if (baseResp instanceof SendMessageToWX.Resp && baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                            mBuild.mCallback.onSuccessForShare();
                        }
                        break;

                    default:
                        // Failure text falls back to a default for each action when errStr is
                        // empty; action 111 gets no failure report, and any other action is
                        // reported as a failed share.
                        if (mBuild.mAction == 121) {
                            mBuild.mCallback.onFailed(baseResp.errCode, TextUtils.isEmpty(baseResp.errStr) ? "微信登录失败" : baseResp.errStr);
                        } else if (mBuild.mAction == 137) {
                            mBuild.mCallback.onFailed(baseResp.errCode, TextUtils.isEmpty(baseResp.errStr) ? "打开小程序失败" : baseResp.errStr);
                        } else if (mBuild.mAction != 111) { // 非签约回调
                            mBuild.mCallback.onFailed(baseResp.errCode, TextUtils.isEmpty(baseResp.errStr) ? "微信分享失败" : baseResp.errStr);
                        }
                        break;
                }
            }
            destroy();
        }
    }

    /**
     * Turns a login code, passed as the single execute argument, into a UserInfoForThird; callback
     * is cleared after its first report, so each task reports at most once.
     */
    public static class GetInfo extends AsyncTask<String, Void, UserInfoForThird> {

        public AuthCallback callback;

        public GetInfo(AuthCallback callback) {
            this.callback = callback;
        }

        private String getUserInfo(String code) throws Exception {
            // 签名: MD5(pid + 盐 + 时间戳)
            String time = String.valueOf(TimeUtils.getTimeStamp());
            // The same time string feeds both the MD5 signature and the t parameter, so the two
            // always match; errors from Utils.get propagate to doInBackground's catch.
            String md5SK = MD5Utils.getMD5Str(Auth.AuthBuilderInit.getInstance().getPID() + "SIGN_SALT_PLACEHOLDER" + time);
            String url = "https://sdk.vendor.example/api/v1/android/users/wxlogin?appid=" + Auth.AuthBuilderInit.getInstance().getWXAppID() + "&pid=" + Auth.AuthBuilderInit.getInstance().getPID() + "&token=" + code + "&t=" + time + "&sign=" + md5SK;
            return Utils.get(url);
        }

        @Override
        public UserInfoForThird doInBackground(String... strings) {
            try {
                String json = getUserInfo(strings[0]);
                JSONObject jsonObject = new JSONObject(json);
                // A body with no code field yields -9996 and counts as a failure: for example
                // {"msg":"x"} reports onFailed(-9996, "x"), while {"code":0} goes straight to
                // parsing.
                int code = jsonObject.optInt("code", -9996);
                if (code != 0) {
                    if (callback != null) {
                        // Reported on the main thread, where the listeners touch views. Nulling
                        // the callback stops onPostExecute from reporting a second time, even
                        // though parsing still continues.
                        AuthCallback failed = callback;
                        String msg = jsonObject.optString("msg", "微信登录失败");
                        Run.onUiAsync(() -> failed.onFailed(code, msg));
                        callback = null;
                    }
                }
                return new UserInfoForThird().initForWX(json);
            } catch (Exception e) {
                // Any exception from the request, the JSON parsing or initForWX becomes null,
                // which onPostExecute reports as -9996 unless a failure was already sent.
                return null;
            }
        }

        @Override
        public void onPostExecute(UserInfoForThird thirdUserInfo) {
            super.onPostExecute(thirdUserInfo);
            // Runs on the main thread; a non-null result is reported as a login only if
            // doInBackground did not already report a failure and clear callback.
            if (thirdUserInfo != null) {
                if (callback != null) {
                    callback.onSuccessForLogin(thirdUserInfo);
                }
            } else {
                if (callback != null) {
                    callback.onFailed(-9996, "微信登录失败");
                }
            }
            callback = null;
        }
    }

    private void getInfo(String code) {
        // mCallback is captured now, so later reassignment of the field does not affect this
        // request.
        new GetInfo(mCallback).execute(code);
    }


    //------------ base class ------------
    //------------ init ------------

    @Override
    public void init() {

        // Fails before touching the SDK when no app ID is configured.
        if (TextUtils.isEmpty(Auth.AuthBuilderInit.getInstance().getWXAppID())) {
            throw new IllegalArgumentException("WECHAT_APPID was empty");
        }

        // The API is created and registered only on the first init in the process, using that
        // caller's context; later inits skip both steps, even if the configured app ID has changed
        // since.
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, Auth.AuthBuilderInit.getInstance().getWXAppID(), true);
            mApi.registerApp(Auth.AuthBuilderInit.getInstance().getWXAppID()); // 微信SDK向微信终端注册第三方程序ID
        }
    }

    private boolean isWXAppInstalled() {
        // Checks three things in order and reports the first failure itself: no client (-9991), a
        // support API of 0, read as the client not started (-9995), and a support API below the
        // fixed minimum (-9994). The caller only has to tear down.
        if (!Utils.isWXClientAvilible(mContext)) {
            mCallback.onFailed(-9991, "请安装微信客户端");
            return false;
        } else if (mApi.getWXAppSupportAPI() == 0) {
            mCallback.onFailed(-9995, "请启动微信客户端");
            return false;
        } else if (mApi.getWXAppSupportAPI() < 570425345) { // 所需的最低微信 SDK 版本
            mCallback.onFailed(-9994, "微信客户端版本过低");
            return false;
        }
        return true;
    }

    //------------ login ------------

    private void login() {

        // Unlike the share paths, a missing client here reports -9991 without calling destroy.
        if (Utils.isWXClientAvilible(mContext)) {
            // SDK微信登录
            final SendAuth.Req req = new SendAuth.Req();

            req.scope = "snsapi_userinfo"; //作用域
            // State and transaction both carry mSign; the reply arrives later in
            // Controller.onResp, which sends its code to getInfo.
            req.state = mSign;
            req.transaction = mSign; //唯一标识请求, 这里设置为 SIGN

            mApi.sendReq(req);
        } else {
            mCallback.onFailed(-9991, "请安装微信客户端");
        }
    }

    //------------ share ------------


    /**
     * 会话
     */
    @Override
    public AuthBuildForWX shareToSession() {
        // The scene setters return this for chaining; build rejects share actions while mShareType
        // is still -100.
        mShareType = SendMessageToWX.Req.WXSceneSession;
        return this;
    }

    /**
     * 朋友圈
     */
    @Override
    public AuthBuildForWX shareToTimeline() {
        mShareType = SendMessageToWX.Req.WXSceneTimeline;
        return this;
    }

    /**
     * 收藏
     */
    @Override
    public AuthBuildForWX shareToFavorite() {
        mShareType = SendMessageToWX.Req.WXSceneFavorite;
        return this;
    }

    //----- share bitmap

    private void shareBitmap() {

        // Each share method checks its inputs in order and stops at the first missing one with
        // -9993 and destroy, so one build reports only one problem.
        if (mBitmap == null) {
            mCallback.onFailed(-9993, "必须添加 Bitmap, 且不为空, 使用 shareImage(bitmap) ");
            destroy();
            return;
        }

        // The thumbnail is stretched to 120 by 120 with filtering, whatever the source's aspect
        // ratio; the full-size bitmap goes into the image object itself.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

        WXImageObject imageObject = new WXImageObject(mBitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.thumbData = Utils.bmpToByteArray(thumbBitmap, false);
        msg.title = mTitle;

        share(msg);
    }

    //----- share music

    private void shareMusic() {

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed(-9993, "必须添加音乐链接, 且不为空, 使用 shareMusicUrl(url) ");
            destroy();
            return;
        }

        if (mBitmap == null) {
            mCallback.onFailed(-9993, "必须添加音乐缩略图, 且不为空, 使用 shareMusicImage(bitmap) ");
            destroy();
            return;
        }

        // The title is checked only for null, so an empty title passes here and in the link, video
        // and mini-program paths.
        if (mTitle == null) {
            mCallback.onFailed(-9993, "必须添加音乐标题, 使用 shareMusicTitle(title) ");
            destroy();
            return;
        }

        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

        WXMusicObject video = new WXMusicObject();
        video.musicUrl = mUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = mTitle;
        msg.description = mDescription;
        // As in the other media shares, only the scaled thumbnail is compressed to bytes; the
        // music itself is sent by URL.
        msg.thumbData = Utils.bmpToByteArray(thumbBitmap, false);

        share(msg);
    }

    //----- share link

    private void shareLink() {

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed(-9993, "必须添加链接, 且不为空, 使用 shareLinkUrl(url) ");
            destroy();
            return;
        }

        if (mBitmap == null) {
            mCallback.onFailed(-9993, "必须添加链接缩略图, 且不为空, 使用 shareLinkImage(bitmap) ");
            destroy();
            return;
        }

        if (mTitle == null) {
            mCallback.onFailed(-9993, "必须添加链接标题, 使用 shareLinkTitle(title) ");
            destroy();
            return;
        }

        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = mDescription;
        msg.thumbData = Utils.bmpToByteArray(thumbBitmap, false);

        share(msg);
    }

    //----- share text

    private void shareText() {

        if (TextUtils.isEmpty(mText)) {
            mCallback.onFailed(-9993, "必须添加文本, 使用 shareText(str) ");
            destroy();
            return;
        }

        // Timeline shares skip this check, while session and favorite shares need a non-empty
        // description: with mShareType set to WXSceneFavorite and no description, the result is
        // onFailed(-9993).
        if (mShareType != SendMessageToWX.Req.WXSceneTimeline && TextUtils.isEmpty(mDescription)) {
            mCallback.onFailed(-9993, "必须添加文本描述, 使用 shareTextDescription(str) ");
            destroy();
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = mText;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = mDescription;
        msg.title = mTitle;

        share(msg);
    }

    //----- share video

    private void shareVideo() {

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed(-9993, "必须添加视频链接, 且不为空, 使用 shareVideoUrl(url) ");
            destroy();
            return;
        }

        if (mBitmap == null) {
            mCallback.onFailed(-9993, "必须添加视频缩略图, 且不为空, 使用 shareVideoImage(bitmap) ");
            destroy();
            return;
        }

        if (mTitle == null) {
            mCallback.onFailed(-9993, "必须添加视频标题, 使用 shareVideoTitle(title) ");
            destroy();
            return;
        }

        // Reached only after URL, thumbnail and title have all passed their checks.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = mUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = video;
        msg.title = mTitle;
        msg.description = mDescription;
        msg.thumbData = Utils.bmpToByteArray(thumbBitmap, false);

        share(msg);
    }

    //----- share program

    private void shareProgram() {

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed(-9993, "必须添加小程序链接, 且不为空, 使用 shareProgramUrl(url) ");
            destroy();
            return;
        }
        if (TextUtils.isEmpty(mID)) {
            mCallback.onFailed(-9993, "必须添加小程序ID, 使用 shareProgramId(id) ");
            destroy();
            return;
        }
        if (TextUtils.isEmpty(mPath)) {
            mCallback.onFailed(-9993, "必须添加小程序Path, 使用 shareProgramPath(path) ");
            destroy();
            return;
        }
        if (mBitmap == null) {
            mCallback.onFailed(-9993, "必须添加小程序缩略图, 且不为空, 使用 shareProgramImage(bitmap) ");
            destroy();
            return;
        }
        if (mTitle == null) {
            mCallback.onFailed(-9993, "必须添加小程序标题, 使用 shareProgramTitle(title) ");
            destroy();
            return;
        }

        // Checked after all other fields, so a mini-program card aimed at timeline or favorite is
        // rejected only once its data is complete.
        if (mShareType != SendMessageToWX.Req.WXSceneSession) {
            mCallback.onFailed(-9993, "目前只支持分享到会话 ");
            destroy();
            return;
        }

        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = mUrl; // 兼容低版本的网页链接
        miniProgramObj.userName = mID;     // 小程序原始id
        miniProgramObj.path = mPath;      //小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = mTitle;
        msg.description = mDescription;
        msg.thumbData = Utils.bmpToByteArray(thumbBitmap, false);

        share(msg);
    }

    //----- share

    private void share(WXMediaMessage msg) {

        // Only a guard: every shown caller passes a message it has just built.
        if (msg == null) {
            mCallback.onFailed(-9994, "分享失败, Auth 内部错误");
            destroy();
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction carries mSign, and scene is the one chosen with a shareTo method; a
        // successful reply comes back as a SendMessageToWX.Resp, which Controller.onResp reports
        // as onSuccessForShare.
        req.transaction = mSign;
        req.scene = mShareType;
        req.message = msg;

        mApi.sendReq(req);
    }

    //------------ rouse web ------------

    private void rouseWeb() {

        if (TextUtils.isEmpty(mUrl)) {
            mCallback.onFailed(-9993, "必须添加 Url, 使用 rouseWeb(url) ");
            destroy();
            return;
        }

        // No reply type is checked here; Controller.onReq reports onSuccessForRouse for action 111
        // when a request comes in.
        OpenWebview.Req req = new OpenWebview.Req();
        req.transaction = mSign;
        req.url = mUrl;
        mApi.sendReq(req);
    }

    //------------ open mini program ------------

    private void openMiniProgram() {

        // A missing client reports -9991 without destroy, while a missing ID below reports -9993
        // and destroys.
        if (Utils.isWXClientAvilible(mContext)) {

            if (TextUtils.isEmpty(mID)) {
                mCallback.onFailed(-9993, "必须添加 miniProgramId, 使用 openMiniProgramId(id) ");
                destroy();
                return;
            }

            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();

            launchMiniProgramReq.userName = mID;  // 填小程序原始id

            // The path is optional; when it is empty, the request carries only the ID.
            if (!TextUtils.isEmpty(mPath)) {
                launchMiniProgramReq.path = mPath; // 填小程序路径
            }

            // Always opens the release build of the mini-program.
            launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

            mApi.sendReq(launchMiniProgramReq);

        } else {
            mCallback.onFailed(-9991, "请安装微信客户端");
        }
    }

    //------------ else ------------

    @Override
    public BaseAuthBuildForWX.Controller getController(Activity activity) {
        // Each call makes a new Controller bound to this builder and the given activity; that
        // activity is finished when the controller is destroyed.
        return new Controller(this, activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        // After the base teardown, drops the bitmap reference so the image is not held by this
        // builder.
        mBitmap = null;
    }

    public IWXAPI getApi() {
        // Returns the static shared instance, which stays null until some builder has run init.
        return mApi;
    }

    @Override
    public void build(AuthCallback callback) {
        // The client check runs first, so a missing or outdated client is reported before a
        // missing share type; each rejection here also calls destroy.
        super.build(callback);

        if (!isWXAppInstalled()) {
            destroy();
            return;
        }

        // 登录、签约、打开小程序以外的 Action 都需要分享类型
        if (mAction != 121 && mAction != 111
                && mAction != 137 && mShareType == -100) {
            // Login, web view and mini-program launch need no scene; every other action, unknown
            // ones included, must have a share type first, so an unknown action with none set gets
            // this error rather than the unsupported-action one.
            mCallback.onFailed(-9993, "必须添加分享类型, 使用 shareToSession(),shareToTimeline(),shareToFavorite() ");
            destroy();
            return;
        }

        // Codes 131 to 136 pick the share content; the scene was already fixed by a shareTo
        // method.
        switch (mAction) {
            case 111:
                rouseWeb();
                break;
            case 121:
                login();
                break;
            case 137:
                openMiniProgram();
                break;

            case 133:
                shareBitmap();
                break;
            case 135:
                shareMusic();
                break;
            case 132:
                shareLink();
                break;
            case 131:
                shareText();
                break;
            case 134:
                shareVideo();
                break;
            case 136:
                shareProgram();
                break;

            default:
                // Only reached by an action outside the listed codes that already has a share type
                // set.
                mCallback.onFailed(-9993, "微信暂未支持的 Action");
                destroy();
                break;
        }
    }
}
