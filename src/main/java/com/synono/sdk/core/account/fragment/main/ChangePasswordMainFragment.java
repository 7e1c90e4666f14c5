/*
 * Host page for the password flow, holding a verify-mobile child at key 0 and a reset-password
 * child at key 1, shown one at a time by switchFragment. It starts on the verify step and returns
 * to it whenever it is unhidden. When nested in SlideMenuMainFragment, it keeps that parent and
 * seeds currentMobilePhone from the signed-in user. goBack then returns to the account center;
 * outside that parent, it closes the find-password dialog and reopens the login dialog.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.ResetPasswordFragment;
import com.synono.sdk.core.account.fragment.VerifyMobileFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.view.FindPasswordDialog;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

public class ChangePasswordMainFragment extends AcBaseFragment  {
	//验证手机号码
	public final int FRAGMENT_OF_VERIFY_MOBILE = 0;
	//重置密码
	public final int FRAGMENT_OF_RESET_PASSWORD = 1;
	public final Map<Integer, Fragment> fragmentMaps = new ArrayMap<>();

	public SlideMenuMainFragment slideMenuMainFragment;

	public ChangePasswordMainFragment() {
		fragmentMaps.put(FRAGMENT_OF_VERIFY_MOBILE, new VerifyMobileFragment());
		fragmentMaps.put(FRAGMENT_OF_RESET_PASSWORD, new ResetPasswordFragment());
	}

	@Override
	public String initViewLayout() {
		return "jy_sdk_change_password_main_fragment_layout";
	}

	@Override
	public void initPresenter() {
	}

	@Override
	public void initViewById() {
		switchFragment(FRAGMENT_OF_VERIFY_MOBILE);
		// The parent is cached only here; if it is another type, slideMenuMainFragment stays null
		// and goBack takes the dialog path.
		if (getParentFragment() != null && getParentFragment() instanceof SlideMenuMainFragment) {
			slideMenuMainFragment = (SlideMenuMainFragment) getParentFragment();
			UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
			// setCurrentMobilePhone still drops a stored number that fails the phone-format check.
			if (userInfo != null && !isEmpty(userInfo.getMobile())) {
				//取出当前用户的手机号
				setCurrentMobilePhone(userInfo.getMobile());
			}
		}
	}

	/**
	 * True while the find-password dialog is showing.
	 */
	public boolean isForgetPassword() {
		return FindPasswordDialog.getInstance().isShowing();
	}

	public void goBack() {
		if (slideMenuMainFragment != null) {
			//切换到账号中心页面
			slideMenuMainFragment.switchFragment("fragment_of_account_center");
		} else {
			FindPasswordDialog.getInstance().dismiss();
			LoginDialog.getInstance().show();
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public void adapterViewToScreen(Activity activity) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearFragments(fragmentMaps);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			switchFragment(FRAGMENT_OF_VERIFY_MOBILE);
		}
	}

	/**
	 * The loop hides keys 0 and 1 except the target. With position 1, for example, the verify page
	 * is hidden and the reset page is shown, or added into the container the first time.
	 */
	public void switchFragment(int position) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		if (fm == null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (ft == null) {
			return;
		}
		int fragmentCount = fragmentMaps.size();

		for (int i = 0; i < fragmentCount; i++) {
			if (i == position) {
				continue;
			}
			Fragment fragment = fragmentMaps.get(i);
			if (fragment != null && fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		Fragment fragment = fragmentMaps.get(position);
		if (fragment == null) {
			return;
		}

		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_change_password_main_fragment_container"), fragment);
		}
		fragment.onResume();
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressedClick() {

	}

}
