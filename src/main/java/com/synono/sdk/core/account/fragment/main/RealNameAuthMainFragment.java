/*
 * Hosts a single real-name authentication page as a child fragment under key 0, using a
 * hide-others, show-or-add transaction. initViewById shows it at start, and onHiddenChanged shows
 * it again each time this container becomes visible. Each switch also calls the page's onResume
 * directly, so the page runs its resume logic on every display, not only on lifecycle resumes.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.RealNameAuthFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

public class RealNameAuthMainFragment extends AcBaseFragment {
    public final int FRAGMENT_OF_REAL_NAME_AUTH = 0;

    /**
     * Maps each key to its page; switchFragment walks keys 0 to size-1, so the keys must stay
     * contiguous from 0.
     */
    public final Map<Integer, Fragment> fragmentMaps;

    public RealNameAuthMainFragment() {
        super();

        fragmentMaps = new ArrayMap<>();
        fragmentMaps.put(FRAGMENT_OF_REAL_NAME_AUTH, new RealNameAuthFragment());
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_real_name_auth_main_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void initViewById() {
        switchFragment(FRAGMENT_OF_REAL_NAME_AUTH);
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
        clearFragments(fragmentMaps);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // 显示当前 fragment
        if (!hidden) {
            // 刷新页面
            switchFragment(FRAGMENT_OF_REAL_NAME_AUTH);
        }
    }

    public void switchFragment(int index) {
        if (getActivity() == null || getActivity().isFinishing()) {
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

        int fragmentSize = fragmentMaps.size();
        for (int i = 0; i < fragmentSize; i++) {
            // 隐藏之前显示的 fragment
            if (i != index) {
                Fragment f = fragmentMaps.get(i);
                if (f != null && f.isAdded()) {
                    transaction.hide(f);
                }
            }
        }

        // 显示当前 fragment
        Fragment f = fragmentMaps.get(index);
        // An unknown index gives null here, so the transaction is never committed and the queued
        // hides have no effect.
        if (f != null) {
            // 显示当前 fragment
            if (f.isAdded()) {
                transaction.show(f);
            } else {
                transaction.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_real_name_auth_main_fragment_container"), f);
            }
            // onResume is called by hand on each switch, so showing the container again refreshes
            // the page.
            f.onResume();
            transaction.commitAllowingStateLoss();
        }
    }
}
