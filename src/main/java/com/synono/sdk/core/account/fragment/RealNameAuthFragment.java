/*
 * Runs the real-name verification form: the user enters a name and an ID number,
 * submitRealNameAuth checks them locally, disables the submit button and passes them to the
 * presenter. The presenter reports back through realNameAuthSendSuccess or realNameAuthSendFail,
 * and both re-enable the button. slideMenuMainFragment decides where a result goes. When this
 * fragment sits inside a SlideMenuMainFragment, the user stays in that menu and success returns to
 * the account center. Otherwise success dismisses RealNameAuthDialog, and both outcomes are
 * reported to the RealNameAuthListener held by ResultCallback. initListener reads the parent that
 * initViewById stored, so initViewById must run first.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.RealNameAuthContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.RealNameAuthPresenter;
import com.synono.sdk.core.account.view.RealNameAuthDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 类名：实名认证Fragment类。<br>
 *
 */
public class RealNameAuthFragment extends AcBaseFragment<RealNameAuthPresenter> implements RealNameAuthContract.View {

    /**
     * Both stay null until initViewById binds them, which is why the lifecycle methods and
     * callbacks check for null before using them.
     */
    public InputEditView nameInputEditView, idCardInputEditView;

    /**
     * Non-null only when the parent fragment is a SlideMenuMainFragment. It decides whether
     * results stay inside the slide menu or go to the dialog and listener.
     */
    public SlideMenuMainFragment slideMenuMainFragment;

    @Override
    public void adapterViewToScreen(Activity statedActivity) {

    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_real_name_auth_fragment_layout";
    }

    @Override
    public void initViewById() {
        nameInputEditView = (InputEditView) bindingView("jy_sdk_real_name_auth_nameInputEditView");
        idCardInputEditView = (InputEditView) bindingView("jy_sdk_real_name_auth_idCardInputEditView");

        nameInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_real_name"));
        // The name field accepts at most 5 characters.
        nameInputEditView.setEditTextMaxLength(5);
        nameInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        nameInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        nameInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        // Only digits and x or X can be typed, so the check character at the end of an
        // 18-character ID can be entered. A maximum length of 18 allows both the 15-form and the
        // 18-form numbers that submitRealNameAuth accepts.
        idCardInputEditView.setEditTextDigits("0123456789xX");
        idCardInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_id_number"));
        idCardInputEditView.setEditTextMaxLength(18);
        idCardInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        idCardInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        idCardInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_title"));

        // The parent is kept only when it is a SlideMenuMainFragment. Any other parent, or none,
        // leaves the field null and selects the dialog path.
        if (getParentFragment() != null && getParentFragment() instanceof SlideMenuMainFragment) {
            slideMenuMainFragment = (SlideMenuMainFragment) getParentFragment();
        }
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_real_name_auth_nowBtn", v -> submitRealNameAuth(v));

        // Inside the slide menu the close icon is hidden and the back icon returns to the account
        // center. Outside it, no back handler is bound here.
        if (slideMenuMainFragment != null) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            bindingViewListener("jy_sdk_top_bar_backIv", v -> switchToAccountCenter(v));
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new RealNameAuthPresenter(CommonApiManager.getInstance());
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The entered name and ID number are wiped so they do not stay in the fields after the
        // view is torn down.
        if (nameInputEditView != null) {
            nameInputEditView.setEditTextString("");
        }

        if (idCardInputEditView != null) {
            idCardInputEditView.setEditTextString("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus moves to the name field only when the fragment becomes visible, not when it is
        // being hidden.
        if (!hidden) {
            if (nameInputEditView != null) {
                nameInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume, so focus is requested only while it is
        // visible.
        if (!isHidden()) {
            if (nameInputEditView != null) {
                nameInputEditView.requestEditTextFocus();
            }
        }
    }

    /**
     * 方法描述：显示实名认证失败方法。<br>
     */
    @Override
    public void realNameAuthSendFail(int code, String msg) {
        LogUtils.e("实名认证-发送失败：" + "code：" + code + " | msg：" + msg);
        // This undoes the disable in submitRealNameAuth so the user can try again.
        setViewEnabled("jy_sdk_real_name_auth_nowBtn", true);
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_send_fail"), msg));
        // In the slide menu the failure is shown only as a toast. The external listener is not
        // told and the user stays on this page.
        if (slideMenuMainFragment != null) {
            return;
        }
        // The listener may not be registered, and in that case nothing further happens.
        RealNameAuthListener realNameAuthListener = ResultCallback.getInstance().getRealNameAuthListener();
        if (realNameAuthListener != null) {
            realNameAuthListener.onRealNameAuthFailure(code, msg);
        }
    }

    /**
     * 方法描述：显示实名认证成功方法。<br>
     */
    @Override
    public void realNameAuthSendSuccess() {
        LogUtils.d("实名认证-发送成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_send_success"));
        setViewEnabled("jy_sdk_real_name_auth_nowBtn", true);
        // Both fields are cleared before navigating, so a later visit starts with an empty form.
        if (nameInputEditView != null) {
            nameInputEditView.setEditTextString("");
        }
        if (idCardInputEditView != null) {
            idCardInputEditView.setEditTextString("");
        }
        // In the slide menu, success returns to the account center and skips the dialog and the
        // listener.
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_account_center");
            return;
        }
        // The dialog is dismissed before the listener is notified.
        RealNameAuthDialog.getInstance().dismiss();
        RealNameAuthListener realNameAuthListener = ResultCallback.getInstance().getRealNameAuthListener();
        if (realNameAuthListener != null) {
            realNameAuthListener.onRealNameAuthSuccess();
        }
    }

    /**
     * 方法描述：显示取消实名认证失败方法。<br>
     */
    @Override
    public void cancelRealNameAuthFail(String msg) { }

    /**
     * 方法描述：显示取消实名认证成功方法。<br>
     */
    @Override
    public void cancelRealNameAuthSuccess() { }

    /**
     * 方法描述：显示验证码发送失败方法。<br>
     */
    @Override
    public void sendVerifyCodeFail(int code, String msg) { }

    /**
     * 方法描述：显示验证码发送成功方法。<br>
     */
    @Override
    public void sendVerifyCodeSuccess() { }

    /**
     * 方法描述：提交实名认证方法。<br>
     */
    private void submitRealNameAuth(View v) {
        // Without bound views there is nothing to read, so the click is ignored.
        if (nameInputEditView == null || idCardInputEditView == null) {
            return;
        }
        nameInputEditView.clearEditTextFocus();
        idCardInputEditView.clearEditTextFocus();
        String realName = nameInputEditView.getEditTextString();
        String idCard = idCardInputEditView.getEditTextString();
        // Checks run in this order: empty name, empty ID, name format, then ID format. Only the
        // first failing check shows a toast. For example, an empty name with a bad ID reports only
        // the missing name.
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_real_name"));
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_input_id_number"));
            return;
        }
        if (!RegexUtils.isZh(realName)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_real_name_format_error"));
            return;
        }
        // The ID is rejected only when it fails both the 15-form check and the exact 18-form
        // check.
        if (!RegexUtils.isIDCard15(idCard) && !RegexUtils.isIDCard18Exact(idCard)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_id_number_format_error"));
            return;
        }
        // The button stays disabled until realNameAuthSendSuccess or realNameAuthSendFail
        // re-enables it, which blocks repeated submits.
        setViewEnabled("jy_sdk_real_name_auth_nowBtn", false);
        if (mPresenter != null) {
            mPresenter.realNameAuth(realName, idCard);
        }
    }

    /**
     * 方法描述：切换至账号中心Fragment返回按钮。<br>
     */
    private void switchToAccountCenter(View v) {
        // This handler is bound only when slideMenuMainFragment is non-null, so the call needs no
        // null check.
        slideMenuMainFragment.switchFragment("fragment_of_account_center");
    }
}
