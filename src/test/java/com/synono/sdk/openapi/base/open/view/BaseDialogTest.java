package com.synono.sdk.openapi.base.open.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    static class TestDialog extends BaseDialog<IBasePresenter<IBaseContract.IView>> {
        final List<String> heard = new ArrayList<>();

        TestDialog(Context context) {
            super(context);
        }

        @Override
        public void initViewLayout() {
            heard.add("initViewLayout");
            setContentView(ResourcesUtils.getLayoutId(getContext(), "jy_sdk_web_view_dialog_layout"));
        }

        @Override
        public void initPresenter() {
            heard.add("initPresenter");
            mPresenter = new IBasePresenter<>();
        }

        @Override
        public void initViewById() {
            heard.add("initViewById, view attached: " + (mPresenter.mView == this));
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
            heard.add("onBackPressedClick");
        }
    }

    private static TestDialog newDialog() {
        return new TestDialog(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void hooksRunInOrderOnShowNotInTheConstructorAndBackGoesToOnBackPressedClick() {
        TestDialog dialog = newDialog();
        assertTrue(dialog.heard.isEmpty());

        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("initViewLayout", "initPresenter", "initViewById, view attached: true", "initListener"), dialog.heard);
        dialog.heard.clear();

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog.showTopBarBackBtn(true);
        dialog.bindingView("jy_sdk_top_bar_backIv").performClick();
        assertEquals(Arrays.asList("onBackPressedClick", "onBackPressedClick"), dialog.heard);
        assertTrue(dialog.isShowing());

        // The close icon dismisses by default.
        dialog.showTopBarCloseBtn(true);
        dialog.bindingView("jy_sdk_top_bar_closeIv").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void viewHelpersDoNothingBeforeTheViewExistsAndActOnItAfter() {
        TestDialog dialog = newDialog();
        String title = "jy_sdk_top_bar_titleTv";
        dialog.setText(title, "x");
        dialog.setTextColor(title, 0xff00ff00);
        dialog.setViewEnabled(title, false);
        dialog.clearFocus(title);
        dialog.bindingViewListener(title, v -> { });
        dialog.showTopBarTitle(true, "x");
        assertNull(dialog.activeViewVisible(title, View.GONE));
        assertNull(dialog.bindingView(title));
        assertEquals("", dialog.getText(title));

        dialog.show();
        ShadowLooper.idleMainLooper();
        dialog.showTopBarTitle(true, "Agreement");
        TextView titleTv = (TextView) dialog.bindingView(title);
        assertEquals("Agreement", dialog.getText(title));
        assertEquals(View.VISIBLE, titleTv.getVisibility());
        dialog.setTextColor(title, 0xff00ff00);
        assertEquals(0xff00ff00, titleTv.getCurrentTextColor());
        dialog.setViewEnabled(title, false);
        assertFalse(titleTv.isEnabled());
        assertSame(titleTv, dialog.activeViewVisible(title, View.GONE));
        assertEquals(View.GONE, titleTv.getVisibility());
        // No such view, or no text in it: "" and null, never an exception.
        assertEquals("", dialog.getText("jy_sdk_web_view_dialog_webView"));
        assertEquals("", dialog.getText("jy_sdk_no_such_view"));
        assertNull(dialog.activeViewVisible("jy_sdk_no_such_view", View.GONE));

        dialog.copyStr("label", "12345");
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, loading);
        assertTrue(loading.isShowing());
        dialog.hideLoading();
        assertFalse(loading.isShowing());
    }
}
