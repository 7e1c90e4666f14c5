/*
 * Hosts the mobile-binding flow as a singleton dialog whose presenter works with
 * BindingApiManager. setUserInfo stores the user that is handed to the registered BindingListener
 * whenever the dialog is dismissed. dismiss also removes the binding fragment from the activity
 * and clears the singleton, so the next getInstance starts over.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

public class BindingMobileDialog extends AcBaseDialog {

    public static volatile BindingMobileDialog mInstance;
    public UserInfo mUserInfo;

    public BindingMobileDialog(Context context) {
        super(context);
    }

    public BindingMobileDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Double-checked locking on the volatile field builds the dialog once, on whatever activity
     * BaseDialog.getContextActivity returns at that moment.
     */
    public static BindingMobileDialog getInstance() {
        if (mInstance == null) {
            synchronized (BindingMobileDialog.class) {
                if (mInstance == null) {
                    mInstance = new BindingMobileDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPresenter() {
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    @Override
    public void initViewById() {
    }

    @Override
    public void initListener() {
        // Fires on every dismissal of this dialog, so the listener hears that the flow ended
        // however the dialog was closed.
        setOnDismissListener(dialog -> notifyBindingFinish(dialog));
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_binding_mobile_layout"));
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_binding_mobile"));
        showTopBarCloseBtn(true);
    }

    public BindingMobileDialog setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        return this;
    }

    private void notifyBindingFinish(DialogInterface dialog) {
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (bindingListener != null) {
            // mUserInfo is null here when setUserInfo was never called.
            bindingListener.onBindingFinish(mUserInfo);
        }
    }

    /**
     * The fragment is found by its container id in the activity's FragmentManager.
     * commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
     * state, and any exception is dropped so dismissal still completes.
     */
    private void removeBindingMainFragment() {
        try {
            FragmentManager fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
            if (fragmentManager != null) {
                Fragment mainFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_binding_mobile_main_fragment"));
                if (mainFragment != null && mainFragment.isAdded()) {
                    fragmentManager.beginTransaction().remove(mainFragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        removeBindingMainFragment();
        // Cleared last, after the fragment is removed, so the next getInstance builds a new
        // dialog.
        mInstance = null;
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void onBackPressedClick() {
    }
}
