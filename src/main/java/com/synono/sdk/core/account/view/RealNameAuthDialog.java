/*
 * Shows the real-name authentication screen as one shared dialog. getInstance lazily builds a
 * single instance on the context activity, and callers chain setUserInfo and show. The layout step
 * adds a close button only under one submit rule, and back is honoured under that same rule.
 * Dismissing removes the embedded main fragment and clears the shared instance, so the next
 * getInstance builds a fresh dialog. The dismiss listener then hands mUserInfo to whatever
 * RealNameAuthListener is registered.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;

import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

public class RealNameAuthDialog extends AcBaseDialog {

    /**
     * Shared instance, reset to null in dismiss. It is volatile so that the unlocked first check
     * in getInstance sees a fully built dialog.
     */
    public volatile static RealNameAuthDialog        mInstance;
    /**
     * User passed to the listener when the dialog closes; the value set at dismiss time is the one
     * the listener receives.
     */
    public                 UserInfo                  mUserInfo;

    public RealNameAuthDialog(Context context) {
        super(context);
    }

    public RealNameAuthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Notifies the real-name auth listener once the dialog is dismissed.
     */
    private void notifyAuthFinished(DialogInterface dialog) {
        // The listener is fetched at dismiss time, so one registered after show is still called.
        // With none registered, the result is dropped.
        RealNameAuthListener listener = ResultCallback.getInstance().getRealNameAuthListener();
        if (listener != null) {
            listener.onRealNameAuthFinish(mUserInfo);
        }
    }

    public static RealNameAuthDialog getInstance() {
        if (mInstance == null) {
            synchronized (RealNameAuthDialog.class) {
                // The second check inside the lock keeps two threads from each creating a dialog.
                if (mInstance == null) {
                    mInstance = new RealNameAuthDialog(getContextActivity());
                }
            }
        }
        return mInstance;
    }

    private void removeRealNameAuthMainFragment() {
        // Any failure here, such as no context activity, is swallowed so that dismiss still
        // completes.
        try {
            Activity contextActivity = getContextActivity();
            Context baseContext = getBaseContext();
            FragmentManager fragmentManager = contextActivity.getFragmentManager();
            // The fragment id is looked up by resource name, and only a fragment that is still
            // added is removed.
            int viewID = ResourcesUtils.getViewID(baseContext, "jy_sdk_real_name_auth_main_fragment");
            Fragment fragment = fragmentManager.findFragmentById(viewID);
            if (fragment != null && fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where a plain commit would throw.
                fragmentTransaction.remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initViewById() {
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(getBaseContext(), "jy_sdk_real_name_auth_layout"));
        String topBarTitle = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_title");
        showTopBarTitle(true, topBarTitle);
        // The close button appears only when the submit rule equals 1; onBackPressedClick uses the
        // same test.
        int realnameSubmitRule = AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule();
        if (realnameSubmitRule == 1) {
            showTopBarCloseBtn(true);
        }
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initListener() {
        // Every dismissal, whether by close button, back or code, reports to the listener.
        this.setOnDismissListener((dialog) -> notifyAuthFinished(dialog));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Fragment removal and the reset run after the base dismiss. Without the reset,
        // getInstance would keep returning this closed dialog.
        removeRealNameAuthMainFragment();
        mInstance = null;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressedClick() {
        int realnameSubmitRule = AppInfoHelper.getInstance().getAppInfo().getRealnameSubmitRule();
        // For any other rule value, back is ignored and the dialog stays open.
        if (realnameSubmitRule == 1) {
            dismiss();
        }
    }

    /**
     * Returns this so it can be chained, as in getInstance().setUserInfo(user).show().
     */
    public RealNameAuthDialog setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        return this;
    }
}
