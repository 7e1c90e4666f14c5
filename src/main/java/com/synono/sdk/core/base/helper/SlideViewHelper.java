/*
 * Puts the account center's slide menu over the game as a full-screen XSlideView added to the
 * decor view. SlideMenuMainFragment is placed in its panel, and the panel slides in from the left
 * over 200ms. closeSlideMenu removes the fragment, slides the panel out and removes the view, then
 * tells the listener once. The singleton holds one menu at a time; isSlideMenuShowing makes
 * showSlideMenu a no-op while a live menu exists.
 */
package com.synono.sdk.core.base.helper;

import android.app.Activity;
import android.app.Fragment;
import android.view.ViewGroup;

import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.base.view.slideview.XSlideView;

/**
 * The account center's slide menu: an XSlideView over the game Activity that hosts
 * SlideMenuMainFragment.
 */
public class SlideViewHelper {

    private static volatile SlideViewHelper instance;

    private XSlideView mSlideView;
    private Fragment mFragment;
    private XSlideView.OnSlideViewStatusListener mListener;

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
        // A menu left on a destroyed Activity counts as not showing, so the next showSlideMenu
        // replaces it.
        return mSlideView != null && !((Activity) mSlideView.getContext()).isDestroyed();
    }

    public void showSlideMenu(Activity activity, XSlideView.OnSlideViewStatusListener listener) {
        if (activity == null || activity.isFinishing() || isSlideMenuShowing()) {
            return;
        }
        mListener = listener;
        // The click callback given to XSlideView closes the menu with animation.
        mSlideView = new XSlideView(activity, v -> closeSlideMenu(true));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mSlideView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFragment = new SlideMenuMainFragment();
        // commitAllowingStateLoss keeps the add from throwing if the Activity has already saved
        // its state.
        activity.getFragmentManager().beginTransaction().add(mSlideView.mPanel.getId(), mFragment).commitAllowingStateLoss();
        // The layout params width is used because the just-added panel has not been measured, so
        // getWidth would still be 0. For a 300px panel it starts at -300 and animates to 0.
        mSlideView.mPanel.setTranslationX(-mSlideView.mPanel.getLayoutParams().width);
        mSlideView.mPanel.animate().translationX(0).setDuration(200).start();
        // onSlideViewOpen fires as the slide-in starts, not when it ends.
        if (mListener != null) {
            mListener.onSlideViewOpen();
        }
    }

    /**
     * Closes the menu, sliding it out first when anim is true.
     */
    public void closeSlideMenu(boolean anim) {
        final XSlideView slideView = mSlideView;
        if (slideView == null) {
            return;
        }
        // The field is cleared first so a second close, for example a tap during the slide-out,
        // returns at the null check.
        mSlideView = null;
        Activity activity = mFragment.getActivity();
        // The fragment is removed only while its Activity is alive; a destroyed Activity drops it
        // anyway.
        if (activity != null && !activity.isDestroyed()) {
            activity.getFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
        }
        mFragment = null;
        if (anim) {
            // Now the panel is laid out, so getWidth gives its real width. The view is removed
            // only when the slide-out ends.
            slideView.mPanel.animate().translationX(-slideView.mPanel.getWidth()).setDuration(200)
                    .withEndAction(() -> removeView(slideView)).start();
        } else {
            removeView(slideView);
        }
        if (mListener != null) {
            XSlideView.OnSlideViewStatusListener listener = mListener;
            // Cleared before the call so the close fires only once. It also means a listener that
            // reopens the menu from onSlideViewClose keeps the listener it sets.
            mListener = null;
            listener.onSlideViewClose();
        }
    }

    private static void removeView(XSlideView slideView) {
        // The parent check makes a second removal of the same view harmless.
        if (slideView.getParent() != null) {
            ((ViewGroup) slideView.getParent()).removeView(slideView);
        }
    }
}
