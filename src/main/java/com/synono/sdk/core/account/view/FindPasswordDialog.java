/*
 * Runs the find-password flow as a singleton dialog that verifies the user's mobile through
 * VerifyMobilePresenter, backed by ResetPasswordApiManager. The change-password fragment is looked
 * up in the activity's FragmentManager when views are bound. setCurrentMobilePhone must be called
 * before show, because show pushes that number into the fragment. dismiss removes the fragment and
 * clears the singleton.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.fragment.main.ChangePasswordMainFragment;
import com.synono.sdk.core.account.presenter.VerifyMobilePresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

public class FindPasswordDialog extends AcBaseDialog {

    public static volatile FindPasswordDialog mInstance;

    public FragmentManager fragmentManager;
    public ChangePasswordMainFragment changePasswordMainFragment;

    public String currentMobilePhone;

    public FindPasswordDialog(Context context) {
        super(context);
    }

    public FindPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Built once on the activity that BaseDialog.getContextActivity returns when first asked;
     * later calls reuse it until dismiss clears it.
     */
    public static FindPasswordDialog getInstance() {
        if (mInstance == null) {
            synchronized (FindPasswordDialog.class) {
                if (mInstance == null) {
                    mInstance = new FindPasswordDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    @Override
    public void initViewById() {
        // The manager is kept in a field so dismiss removes the fragment through the same manager
        // that held it.
        fragmentManager = BaseDialog.getContextActivity().getFragmentManager();
        if (fragmentManager != null) {
            Fragment mainFragment = fragmentManager.findFragmentById(ResourcesUtils.getViewID(BaseDialog.getBaseContext(), "jy_sdk_find_password_main_fragment"));
            // Only a ChangePasswordMainFragment is kept; any other fragment in that container
            // leaves the field null, and then show and dismiss do nothing with fragments.
            if (mainFragment != null && mainFragment instanceof ChangePasswordMainFragment) {
                changePasswordMainFragment = (ChangePasswordMainFragment) mainFragment;
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_find_password_layout"));
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_verify_mobile"));
        showTopBarBackBtn(true);
        showTopBarCloseBtn(true);
    }

    public FindPasswordDialog setCurrentMobilePhone(String mobilePhone) {
        currentMobilePhone = mobilePhone;
        return this;
    }

    @Override
    public void show() {
        // The number is passed only after super.show, so the fragment receives it once the dialog
        // is visible.
        super.show();
        initCurrentMobile(currentMobilePhone);
    }

    private void initCurrentMobile(String currentMobile) {
        // Guarded by isAdded, and any exception is dropped, so the dialog stays shown even if the
        // fragment cannot take the number.
        try {
            if (changePasswordMainFragment != null && changePasswordMainFragment.isAdded()) {
                changePasswordMainFragment.setCurrentMobilePhone(currentMobile);
                // Calling onHiddenChanged(false) makes the fragment run its handling for becoming
                // visible right after the number is set.
                changePasswordMainFragment.onHiddenChanged(false);
            }
        } catch (Exception e) {
        }
    }

    private void removeChangePasswordMainFragment() {
        try {
            if (fragmentManager != null) {
                if (changePasswordMainFragment != null && changePasswordMainFragment.isAdded()) {
                    fragmentManager.beginTransaction().remove(changePasswordMainFragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        removeChangePasswordMainFragment();
        mInstance = null;
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void onBackPressedClick() {

    }
}
