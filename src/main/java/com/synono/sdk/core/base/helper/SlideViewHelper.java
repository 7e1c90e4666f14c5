package com.synono.sdk.core.base.helper;

/**
 * The account center's slide menu.
 */
public class SlideViewHelper {

    private static volatile SlideViewHelper instance;

    private boolean mShowing;

    public static SlideViewHelper getInstance() {
        if (instance == null) {
            synchronized (SlideViewHelper.class) {
                if (instance == null) {
                    instance = new SlideViewHelper();
                }
            }
        }
        return instance;
    }

    public boolean isSlideMenuShowing() {
        return mShowing;
    }

    public void closeSlideMenu(boolean anim) {
        mShowing = false;
    }
}
