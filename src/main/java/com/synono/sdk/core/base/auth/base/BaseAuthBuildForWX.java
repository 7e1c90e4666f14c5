/*
 * Holds everything a WeChat request needs: the action, the share scene, link fields and mini
 * program target. The fluent setters return this type so calls chain after setAction. A subclass
 * supplies the three scene choices and the Controller; the Controller takes over once WeChat's
 * answer reaches the wxapi entry Activity.
 */
package com.synono.sdk.core.base.auth.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * A WeChat request: login (121), open a mini program (137) or share a link (132) and the like.
 */
public abstract class BaseAuthBuildForWX extends BaseAuthBuild {

    /**
     * Hands WeChat's answer, delivered to the wxapi entry Activity, to the request.
     */
    public interface Controller {
        void callback();

        void destroy();
    }

    /**
     * The share's scene; -100 until one of the shareTo methods sets it.
     */
    public int mShareType = -100;
    /**
     * Thumbnail for a link share, set by shareLinkImage.
     */
    public Bitmap mBitmap;
    public String mTitle;
    public String mDescription;
    public String mUrl;
    public String mText;
    /**
     * Mini program id and path, set by openMiniProgramId and openMiniProgramPath, for the open
     * action.
     */
    public String mID;
    public String mPath;

    public BaseAuthBuildForWX(Context context) {
        super(context);
    }

    @Override
    public BaseAuthBuildForWX setAction(int action) {
        super.setAction(action);
        return this;
    }

    public abstract BaseAuthBuildForWX shareToSession();

    public abstract BaseAuthBuildForWX shareToTimeline();

    public abstract BaseAuthBuildForWX shareToFavorite();

    /**
     * Called with the Activity that received WeChat's answer, which the Controller's callback and
     * destroy then act on.
     */
    public abstract Controller getController(Activity activity);

    public BaseAuthBuildForWX openMiniProgramId(String id) {
        mID = id;
        return this;
    }

    public BaseAuthBuildForWX openMiniProgramPath(String path) {
        mPath = path;
        return this;
    }

    public BaseAuthBuildForWX shareLinkTitle(String title) {
        mTitle = title;
        return this;
    }

    public BaseAuthBuildForWX shareLinkImage(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public BaseAuthBuildForWX shareLinkDescription(String description) {
        mDescription = description;
        return this;
    }

    public BaseAuthBuildForWX shareLinkUrl(String url) {
        mUrl = url;
        return this;
    }
}
