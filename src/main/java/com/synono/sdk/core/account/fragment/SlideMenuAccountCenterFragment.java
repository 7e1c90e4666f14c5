/*
 * Fills the slide menu's account-center page from the current UserInfo and AppInfo singletons:
 * user id, avatar, app version, support QQ, real-name status, mobile binding and third-party
 * binding rows. initData runs in initViewById, onResume and whenever the fragment is unhidden, so
 * the page reflects the stored user each time it appears. Setting-row taps ask the parent
 * SlideMenuMainFragment to switch to a child fragment named by a key string. Logout goes through
 * JYBridge and then closes the slide menu. When the parent is not a SlideMenuMainFragment, row
 * taps do nothing.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.helper.SlideViewHelper;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.GlideUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.utils.Utils;

/**  
 * Description: 侧边栏-账号中心Fragment，展示用户信息，以及相关事件入口，如绑定手机/其他账号，修改密码，实名认证，在线客服等
 */  
public class SlideMenuAccountCenterFragment extends AcBaseFragment {

    /**
     * Taken from getParentFragment in initViewById. It stays null when the parent has another
     * type.
     */
    public SlideMenuMainFragment slideMenuMainFragment;

    /**
     * Cached by initData from AppInfo and read by onKefuQqClick. It is not updated while AppInfo
     * or the current user is null.
     */
    public String qqNumber;

    /**
     * 获取主布局文件名称
     */
    @Override
    public String initViewLayout() {
        return "jy_sdk_slide_menu_account_center_layout";
    }

    /**
     * 初始化界面id
     */
    @Override
    public void initViewById() {
        // initData does not read slideMenuMainFragment, so running it before the parent lookup has
        // no effect on the result.
        initData();

        if (getParentFragment() != null && getParentFragment() instanceof SlideMenuMainFragment) {
            slideMenuMainFragment = (SlideMenuMainFragment) getParentFragment();
        }
    }

    /**
     * 初始化界面交互事件监听
     */
    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_slide_menu_account_center_userIdCopyIv", this::onCopyUserIdClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_real_name_authLl", this::onRealNameAuthClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_binding_mobileLl", this::onBindingMobileClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_binding_othersLl", this::onBindingOthersClick);
        bindingViewListener("jy_sdk_slide_menu_account_setting_change_passwordLl", this::onChangePasswordClick);
        bindingViewListener("jy_sdk_slide_menu_account_center_kefuQQLl", this::onKefuQqClick);
        // Logs out first, then closes the slide menu.
        bindingViewListener("jy_sdk_slide_menu_account_center_logoutBtn", view -> {
            JYBridge.getInstance().logout(getContextActivity());
            SlideViewHelper.getInstance().closeSlideMenu(true);
        });
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 版本号
        final String versionName = AppUtils.getVersionName(getBaseContext());
        final AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        final UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        // 用户信息
        if (userInfo != null) {
            setText("jy_sdk_slide_menu_account_center_userIdTv", userInfo.getUserId());
            // The default avatar serves as both placeholder and error image, so a missing or
            // failing avatar URL still shows it.
            Drawable drawable = getBaseContext().getDrawable(ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_icon_user_default_avatar"));

            // The avatar view is looked up by name, and the image is loaded only when that view
            // exists.
            if (bindingView("jy_sdk_slide_menu_account_center_userAvatarCV") != null) {
                GlideUtils.getInstance()
                        .withFragmentIntoImageView(this, userInfo.getAvatar(), drawable, drawable, (ImageView) bindingView("jy_sdk_slide_menu_account_center_userAvatarCV"));
            }

            // An empty version name hides the label. Its text is still set from the format pattern
            // afterwards.
            if (isEmpty(versionName)) {
                activeViewVisible("jy_sdk_slide_menu_account_center_app_versionTv", View.GONE);
            }
            setText("jy_sdk_slide_menu_account_center_app_versionTv", String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_slide_menu_app_version"), versionName));

            // An empty support QQ number hides the whole row. When AppInfo is null, the row and
            // qqNumber are left unchanged.
            if (appInfo != null) {
                qqNumber = appInfo.getKefuQQ();
                if (isEmpty(qqNumber)) {
                    activeViewVisible("jy_sdk_slide_menu_account_center_kefuQQLl", View.GONE);
                }
                setText("jy_sdk_slide_menu_account_center_kefuQQ_qqTv", qqNumber);
            }

            // 实名认证已通过
            if (userInfo.getRealNameAuthStatus() == 3) {
                setViewEnabled("jy_sdk_slide_menu_account_setting_real_name_authLl", false);
                setText("jy_sdk_slide_menu_account_setting_real_name_authTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_real_name_auth_pass"));
                setTextColor("jy_sdk_slide_menu_account_setting_real_name_authTv", getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_16a636")));
                setImageResource("jy_sdk_slide_menu_account_setting_real_name_authIv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_icon_has_real_name_auth"));
                activeViewVisible("jy_sdk_slide_menu_account_setting_real_name_auth_redDotIv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_real_name_auth_arrowIv", View.GONE);
            }

            // 绑定手机
            if (!isEmpty(userInfo.getMobile())) {
                setText("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", userInfo.getMobile());
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobile_redDotIv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", View.VISIBLE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_change_passwordLl", View.VISIBLE);
                setText("jy_sdk_slide_menu_account_setting_binding_mobileTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_slide_menu_change_binding_mobile"));
            } else {
                activeViewVisible("jy_sdk_slide_menu_account_setting_has_binding_mobileTv", View.GONE);
                activeViewVisible("jy_sdk_slide_menu_account_setting_change_passwordLl", View.GONE);
                setText("jy_sdk_slide_menu_account_setting_binding_mobileTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_slide_menu_binding_mobile"));
            }

            // 绑定其他，如果没开通第三方登录，则不展示该条目
            boolean isOpenWxLogin = false;
            boolean isOpenQqLogin = false;
            if (appInfo != null) {
                isOpenWxLogin = appInfo.isOpenWXLogin();
                isOpenQqLogin = appInfo.isOpenQQLogin();
            }
            activeViewVisible("jy_sdk_slide_menu_account_setting_binding_othersLl", isOpenWxLogin || isOpenQqLogin ? View.VISIBLE : View.GONE);

            // 微信和QQ都已绑定时隐藏红点
            boolean hasWXOpenId = !isEmpty(userInfo.getWXOpenId());
            boolean hasQQOpenId = !isEmpty(userInfo.getQQOpenId());
            // The red dot is hidden only when both ids are non-empty. A single binding leaves it
            // as laid out.
            if (hasWXOpenId && hasQQOpenId) {
                activeViewVisible("jy_sdk_slide_menu_account_setting_binding_others_redDotIv", View.GONE);
            }
        }
    }

    /**
     * Each setting row passes a fixed key to switchFragment, and the parent resolves it to a child
     * page.
     */
    private void onRealNameAuthClick(View v) {
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_real_name_auth");
        }
    }

    private void onBindingMobileClick(View v) {
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_binding_mobile");
        }
    }

    private void onBindingOthersClick(View v) {
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_binding_others");
        }
    }

    private void onChangePasswordClick(View v) {
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_change_password");
        }
    }

    private void onKefuQqClick(View v) {
        // Without a QQ client installed, the method toasts and returns without copying. If a
        // client is installed but joinQQ returns false, the number goes to the clipboard as a
        // fallback. An empty number does nothing.
        if (!Utils.isQQClientAvailable(getBaseContext())) {
            LogUtils.e("客服QQ-跳转QQ失败：未安装手Q");
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_open_qq_fail_please_installed_qqclient"));
            return;
        }
        if (!isEmpty(qqNumber)) {
            if (Utils.joinQQ(getContextActivity(), qqNumber)) {
                LogUtils.d("客服QQ-跳转QQ成功");
            } else {
                LogUtils.e("客服QQ-跳转QQ失败：安装的QQ客户端版本不支持");
                copyStr("kefu qq number", qqNumber);
                ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_qq_number_copy_success"));
            }
        }
    }

    private void onCopyUserIdClick(View v) {
        final UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        // Reads the user fresh instead of using the value shown on screen. A missing user or an
        // empty id gives the failure toast.
        if (userInfo != null && !isEmpty(userInfo.getUserId())) {
            copyStr("user id", userInfo.getUserId());
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_copy_success"));
        } else {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_copy_failure"));
        }
    }
}
