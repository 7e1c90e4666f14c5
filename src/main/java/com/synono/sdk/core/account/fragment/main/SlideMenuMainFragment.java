/*
 * Hosts the slide-menu account pages as child fragments keyed by fixed strings, and starts on the
 * account center. The constructor creates every page once; the third-party binding page is
 * included only when the app info has WX or QQ login on, so the map holds four or five pages.
 * switchFragment hides each other added page, shows or first adds the chosen one, and then tells
 * it directly that it is visible. When this container is hidden it switches back to the account
 * center, so it reopens there.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.BindingMobileFragment;
import com.synono.sdk.core.account.fragment.BindingOthersFragment;
import com.synono.sdk.core.account.fragment.RealNameAuthFragment;
import com.synono.sdk.core.account.fragment.SlideMenuAccountCenterFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

/**
 * 侧滑菜单 Fragment 容器
 */
public class SlideMenuMainFragment extends AcBaseFragment {
    public final String FRAGMENT_OF_ACCOUNT_CENTER = "fragment_of_account_center";
    public final String FRAGMENT_OF_REAL_NAME_AUTH = "fragment_of_real_name_auth";
    public final String FRAGMENT_OF_BINDING_MOBILE = "fragment_of_binding_mobile";
    public final String FRAGMENT_OF_BINDING_OTHERS = "fragment_of_binding_others";
    public final String FRAGMENT_OF_CHANGE_PASSWORD = "fragment_of_change_password";

    /**
     * Keyed by string, so switchFragment walks the key set instead of counting positions.
     */
    public final Map<String, Fragment> fragmentMaps;

    public SlideMenuMainFragment() {
        super();

        fragmentMaps = new ArrayMap<>();
        fragmentMaps.put(FRAGMENT_OF_ACCOUNT_CENTER, new SlideMenuAccountCenterFragment());
        fragmentMaps.put(FRAGMENT_OF_REAL_NAME_AUTH, new RealNameAuthFragment());
        fragmentMaps.put(FRAGMENT_OF_BINDING_MOBILE, new BindingMobileFragment());

        // 如果打开任意一个账号渠道，都开启第三方账号绑定Fragment
        boolean isOpenWXLogin = false, isOpenQQLogin = false;
        // A null app info leaves both flags false, so the binding page is left out.
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            isOpenWXLogin = appInfo.isOpenWXLogin();
            isOpenQQLogin = appInfo.isOpenQQLogin();
        }
        if (isOpenWXLogin || isOpenQQLogin) {
            fragmentMaps.put(FRAGMENT_OF_BINDING_OTHERS, new BindingOthersFragment());
        }

        fragmentMaps.put(FRAGMENT_OF_CHANGE_PASSWORD, new ChangePasswordMainFragment());
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_slide_menu_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void initViewById() {
        switchFragment(FRAGMENT_OF_ACCOUNT_CENTER);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearFragments reads the keys 0..size-1, so the pages are handed over under those.
        Map<Integer, Object> pages = new ArrayMap<>();
        // pages.size() is read before each put, so four pages get the keys 0, 1, 2 and 3 in the
        // map's iteration order.
        fragmentMaps.values().forEach(page -> pages.put(pages.size(), page));
        clearFragments(pages);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Resetting on hide means the account center is already the visible page the next time the
        // container is shown.
        if (hidden) {
            // 刷新页面
            switchFragment(FRAGMENT_OF_ACCOUNT_CENTER);
        }
    }

    public void switchFragment(String index) {
        // An empty key, a missing activity or a finishing activity makes the call a no-op.
        if (isEmpty(index) || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }

        for (String key : fragmentMaps.keySet()) {
            // 隐藏之前显示的 fragment
            if (!index.equals(key)) {
                Fragment f = fragmentMaps.get(key);
                if (f != null && f.isAdded()) {
                    transaction.hide(f);
                }
            }
        }

        // 显示当前 fragment
        Fragment f = fragmentMaps.get(index);
        // An unknown key gives null, so the transaction is never committed and every page stays as
        // it was.
        if (f != null) {
            // 显示当前 fragment
            if (f.isAdded()) {
                transaction.show(f);
            } else {
                // The first selection of a page adds it to the container; after that it is only
                // shown.
                transaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_slide_menu_main_fragment_container"), f);
            }
            // 通知子页面已显示
            f.onHiddenChanged(false);
            // The page is told it is visible before this commit runs; commitAllowingStateLoss does
            // not throw when the state is already saved, but the change may then be lost on
            // restore.
            transaction.commitAllowingStateLoss();
        }
    }
}
