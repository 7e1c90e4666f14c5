/*
 * Hosts the login pages as three child fragments under a tab indicator, keyed 0 to 2 in
 * fragmentMaps, each entry a small map holding a title and a page instance. The constructor builds
 * all three entries up front. initViewById then builds the tabs from those entries and picks the
 * start page. Every tab click and the start choice go through switchFragment, which moves the
 * indicator through fragmentContainerHelper and, in one child transaction, hides the other pages
 * and shows or first adds the chosen one. When quick register is on, the start page depends on
 * whether any local account is stored.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.core.account.fragment.AccountRegisterFragment;
import com.synono.sdk.core.account.fragment.LoginByVerCodeFragment;
import com.synono.sdk.core.account.fragment.LoginFragment;
import com.synono.sdk.core.account.fragment.RegisterFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.view.tablayout.MagicIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.CommonNavigatorAdapter;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;
import com.synono.sdk.core.base.view.tablayout.helper.FragmentContainerHelper;
import com.synono.sdk.core.base.view.tablayout.indicator.LinePagerIndicator;
import com.synono.sdk.core.base.view.tablayout.navigator.CommonNavigator;
import com.synono.sdk.core.base.view.tablayout.titles.ColorTransitionPagerTitleView;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.List;
import java.util.Map;

/**
 * 登录 Fragment 容器
 */
public class LoginMainFragment extends AcBaseFragment {
    /**
     * These are both fragmentMaps keys and tab positions; switchFragment loops from 0 to size-1,
     * so the keys must stay contiguous from 0.
     */
    public final int FRAGMENT_OF_LOGIN = 0;
    public final int FRAGMENT_OF_LOGIN_BY_VERCODE = 1;
    public final int FRAGMENT_OF_QUICKLY_REGISTER = 2;

    public boolean isOpenQuicklyRegister;
    /**
     * Tracks the selected position for the attached indicator; switchFragment reports each change
     * to it before touching the fragments.
     */
    public final FragmentContainerHelper fragmentContainerHelper;
    /**
     * Maps each position to an entry with the keys "menu_title" and "menu_fragment"; the tab
     * adapter and switchFragment read these keys by name, so they must match exactly.
     */
    public final Map<Integer, Map<String, Object>> fragmentMaps;

    public LoginMainFragment() {
        super();

        // Quick register is offered only when visitor login is on and a temporary user id exists.
        // This flag also decides which page key 2 holds.
        isOpenQuicklyRegister = AppInfoHelper.getInstance().getAppInfo().isOpenVisitorLogin()
                && !isEmpty(JYBridge.getInstance().getTempUserId());

        fragmentContainerHelper = new FragmentContainerHelper();
        fragmentMaps = new ArrayMap<>();

        // Each page is created once here and reused for the life of this container; switchFragment
        // adds it to the container only the first time it is chosen.
        Map<String, Object> menuMap = new ArrayMap<>();
        menuMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_by_phone_with_password"));
        menuMap.put("menu_fragment", new LoginFragment());
        fragmentMaps.put(FRAGMENT_OF_LOGIN, menuMap);

        menuMap = new ArrayMap<>();
        menuMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_by_phone_with_verification_code"));
        menuMap.put("menu_fragment", new LoginByVerCodeFragment());
        fragmentMaps.put(FRAGMENT_OF_LOGIN_BY_VERCODE, menuMap);

        // 是否开启快速登录注册
        if (isOpenQuicklyRegister) {
            menuMap = new ArrayMap<>();
            menuMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_quickly_register"));
            menuMap.put("menu_fragment", new AccountRegisterFragment());
            fragmentMaps.put(FRAGMENT_OF_QUICKLY_REGISTER, menuMap);
        } else {
            // Without quick register, the third tab registers with a mobile number.
            menuMap = new ArrayMap<>();
            menuMap.put("menu_title", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_register"));
            menuMap.put("menu_fragment", new RegisterFragment());
            fragmentMaps.put(FRAGMENT_OF_QUICKLY_REGISTER, menuMap);
        }
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_login_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void initViewById() {
        // The tabs and the helper link are set up before any switch, so the first selection
        // already shows in the indicator.
        initIndicators();

        // 开启快速注册时，检查本地账号列表是否为空
        if (isOpenQuicklyRegister) {
            // 本地没有账号时直接打开快速注册页面，否则打开登录页面
            UserDBHelper.getUserInfoList(new UserDBHelper.GetUserInfoListListener() {
                @Override
                public void onSuccess(List<UserInfo> userInfoList) {
                    // A null or empty list counts as no account, so a first launch with nothing
                    // stored opens key 2, the quick register page.
                    if (userInfoList != null && userInfoList.size() > 0) {
                        switchFragment(FRAGMENT_OF_LOGIN);
                    } else {
                        switchFragment(FRAGMENT_OF_QUICKLY_REGISTER);
                    }
                }

                @Override
                public void onFailure(Throwable tr) {
                    // If the local list can't be read, the password login page is opened rather
                    // than the register page.
                    switchFragment(FRAGMENT_OF_LOGIN);
                }
            });
            // The start page is chosen inside the callback, so this return keeps the default login
            // switch below from also running.
            return;
        }

        switchFragment(FRAGMENT_OF_LOGIN);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initPresenter() {

    }

    /**
     * 初始化页面切换指示器
     */
    private void initIndicators() {
        CommonNavigator commonNavigator = new CommonNavigator(getBaseContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Three tabs: the third is quick register or, without it, mobile register.
                return fragmentMaps.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                final ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // The tab position i is also the fragmentMaps key, so titles appear in the order
                // the constructor put them in.
                colorTransitionPagerTitleView.setText(String.valueOf(fragmentMaps.get(i).get("menu_title")));
                colorTransitionPagerTitleView.setNormalColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
                colorTransitionPagerTitleView.setSelectedColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
                // Landscape uses sizes two units smaller in both states: 12 and 14 instead of 14
                // and 16.
                colorTransitionPagerTitleView.setNormalTextSize(isLandscape() ? 12 : 14);
                colorTransitionPagerTitleView.setSelectedTextSize(isLandscape() ? 14 : 16);
                colorTransitionPagerTitleView.setGravity(Gravity.CENTER);
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setOnClickListener(v -> {
                    // A title click switches straight to that page, and switchFragment also moves
                    // the indicator through the helper.
                    onTitleClicked(i, v);
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                float mYOffset = ConvertUtils.dp2px(context, 1.0F);
                // The height is 12 minus twice the offset, so a dp2px result of 2 gives a height
                // of 8 and a radius of 4; the offset scales with density while 12 does not.
                float mLineHeight = 12 - mYOffset * 2;
                linePagerIndicator.setLineHeight(mLineHeight);
                linePagerIndicator.setRoundRadius(mLineHeight / 2);
                linePagerIndicator.setYOffset(mYOffset);
                linePagerIndicator.setColors(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
                return linePagerIndicator;
            }

            private void onTitleClicked(int index, View v) {
                switchFragment(index);
            }
        });
        ((MagicIndicator) bindingView("jy_sdk_login_main_fragment_indicator")).setNavigator(commonNavigator);
        // Attaching the indicator lets handlePageSelected in switchFragment move the selected tab.
        if (fragmentContainerHelper != null) {
            fragmentContainerHelper.attachMagicIndicator((MagicIndicator) bindingView("jy_sdk_login_main_fragment_indicator"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The entry maps keyed 0 to 2, each holding a title and a page, are handed to the base
        // class cleanup.
        clearFragments(fragmentMaps);
    }

    /**
     * Shows the child for index and hides all others. index must be a key of fragmentMaps (0 to 2).
     * For any other index the chained get throws.
     */
    public void switchFragment(int index) {
        // The start page can be chosen from the account-list callback, so the host activity may
        // already be gone or finishing by the time this runs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (fragmentContainerHelper != null) {
            // The indicator moves before the transaction is built, so it changes even if a later
            // check returns early.
            fragmentContainerHelper.handlePageSelected(index);

            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager == null) {
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction == null) {
                return;
            }

            // For example, the first switchFragment(1) hides page 0 if it was added, skips page 2
            // if it was never added, then adds page 1.
            int fragmentSize = fragmentMaps.size();
            for (int i = 0; i < fragmentSize; i++) {
                // 隐藏之前显示的 fragment
                if (i != index) {
                    Fragment f = (Fragment) fragmentMaps.get(i).get("menu_fragment");
                    if (f != null && f.isAdded()) {
                        transaction.hide(f);
                    }
                }
            }

            // 显示当前 fragment
            Fragment f = (Fragment) fragmentMaps.get(index).get("menu_fragment");
            if (f != null) {
                // 显示当前 fragment
                if (f.isAdded()) {
                    // A page that is already added is only shown and keeps its state; otherwise it
                    // is added to the container for the first time.
                    transaction.show(f);
                } else {
                    transaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_login_main_fragment_container"), f);
                }
                // commitAllowingStateLoss does not throw when the activity state is already saved,
                // but the change may then be lost on restore.
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
