/*
 * Host page for mobile binding that shows one child fragment at a time in its container, chosen by
 * integer key from fragmentMaps. The only child, at key 0, is created in the constructor.
 * initViewById and each return from hidden show it through switchFragment, and onDestroyView
 * removes the children with clearFragments.
 */
package com.synono.sdk.core.account.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.ArrayMap;

import com.synono.sdk.core.account.fragment.BindingMobileFragment;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.Map;

public class BindingMainFragment extends AcBaseFragment {
    //绑定手机界面
    public final int FRAGMENT_OF_BINDING_MOBILE = 0;

    public final Map<Integer, Fragment> fragmentMaps = new ArrayMap<>();

    public BindingMainFragment() {
        fragmentMaps.put(FRAGMENT_OF_BINDING_MOBILE, new BindingMobileFragment());
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_binding_main_fragment_layout";
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initViewById() {
        switchFragment(FRAGMENT_OF_BINDING_MOBILE);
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
            switchFragment(FRAGMENT_OF_BINDING_MOBILE);
        }
    }

    /**
     * Hides every added child except the target, then shows the target, or adds it to the
     * container on first use, and commits allowing state loss. It returns without committing when
     * the activity is missing or finishing, or when position has no entry, in which case the
     * queued hides are dropped too. fragment.onResume is called directly on every switch.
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
            ft.add(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_binding_main_fragment_container"), fragment);
        }
        fragment.onResume();
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressedClick() {

    }
}
