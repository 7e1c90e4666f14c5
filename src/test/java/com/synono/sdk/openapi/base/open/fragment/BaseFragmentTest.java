package com.synono.sdk.openapi.base.open.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class TestFragment extends BaseFragment<IBasePresenter<IBaseContract.IView>> {
        final List<String> heard = new ArrayList<>();
        final Context contextInConstructor = getBaseContext();

        @Override
        public String initViewLayout() {
            heard.add("initViewLayout");
            return "jy_sdk_top_bar_layout";
        }

        @Override
        public void initPresenter() {
            heard.add("initPresenter");
            mPresenter = new IBasePresenter<>();
        }

        @Override
        public void initViewById() {
            heard.add("initViewById, view attached: " + (mPresenter.mView == this) + ", title found: " + (bindingView("jy_sdk_top_bar_titleTv") != null));
        }

        @Override
        public void initListener() {
            heard.add("initListener");
        }

        @Override
        public void adapterViewToScreen(Activity activity) {
        }

        @Override
        public void onBackPressedClick() {
        }
    }

    @Test
    public void theViewIsMadeWithHooksInOrderAndHelpersLookOnlyInsideTheFragmentsOwnView() {
        String title = "jy_sdk_top_bar_titleTv";
        TestFragment fragment = new TestFragment();
        assertNotNull(fragment.contextInConstructor);
        fragment.setText(title, "x");
        fragment.setViewEnabled(title, false);
        assertNull(fragment.activeViewVisible(title, View.GONE));
        assertNull(fragment.bindingView(title));
        assertEquals("", fragment.getText(title));

        // The Activity shows the same layout, so the same ids exist outside the fragment too.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(ResourcesUtils.getLayoutId(activity, "jy_sdk_top_bar_layout"));
        TextView activityTitle = activity.findViewById(ResourcesUtils.getViewID(activity, title));
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(Arrays.asList("initViewLayout", "initPresenter", "initViewById, view attached: true, title found: true", "initListener"), fragment.heard);
        fragment.setText(title, "Account");
        fragment.setViewEnabled(title, false);
        TextView fragmentTitle = (TextView) fragment.bindingView(title);
        assertSame(fragment.getView(), fragmentTitle.getParent());
        assertEquals("Account", fragment.getText(title));
        assertFalse(fragmentTitle.isEnabled());
        assertSame(fragmentTitle, fragment.activeViewVisible(title, View.GONE));
        assertEquals(View.GONE, fragmentTitle.getVisibility());
        assertEquals("", activityTitle.getText().toString());
        assertEquals(View.VISIBLE, activityTitle.getVisibility());
    }
}
