/*
 * Shows a top-of-screen tip at most once per day, and closes it by itself ten seconds after it
 * appears. Two entries stored through SPUtils hold the state: the time it was last shown, and a
 * flag the checkbox writes that makes show close the dialog at once. The instance is a lazily
 * built singleton that dismiss clears, so a later getInstance call builds a fresh dialog with new
 * views and listeners.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AboutWXLoginTipDialog extends XBaseDialog implements View.OnClickListener {

    public static volatile AboutWXLoginTipDialog mInstance;

    public CheckBox jy_sdk_about_wxlogin_tip_dialog_Cb;
    public TextView jy_sdk_about_wxlogin_tip_dialog_checkTv;
    public ImageView jy_sdk_about_wxlogin_tip_dialog_closeIv;

    public final String SP_TODAY_HAS_SHOW_TIPS = "jy_sdk_the_way_about_wxlogin_today_has_show_tips";
    public final String SP_WHETHER_SHOW_TIPS = "jy_sdk_the_way_about_wxlogin_whether_show_tips";
    /**
     * Milliseconds the timer waits before closing the dialog: 10000 ms is ten seconds.
     */
    public final int SHOW_TIPS_TIME = 10000;

    public AboutWXLoginTipDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, "jy_sdk_transparent_isfloating_dialog"));
        initView(context);
        initListener();
    }

    /**
     * The lock is taken on every call; the context passed in is used only when no instance exists
     * and is otherwise ignored.
     */
    public static AboutWXLoginTipDialog getInstance(Context context) {
        synchronized (AboutWXLoginTipDialog.class) {
            if (mInstance == null) {
                mInstance = new AboutWXLoginTipDialog(context);
            }
        }
        return mInstance;
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_about_wxlogin_tip_dialog_layout"));
        jy_sdk_about_wxlogin_tip_dialog_Cb = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_Cb"));
        jy_sdk_about_wxlogin_tip_dialog_checkTv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_checkTv"));
        jy_sdk_about_wxlogin_tip_dialog_closeIv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_about_wxlogin_tip_dialog_closeIv"));

        Window window = getWindow();
        window.setGravity(Gravity.TOP);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Not focusable and not touch-modal: touches outside the dialog reach the window behind
        // it, and the dialog takes no key input, so the screen under the tip stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;

        window.setAttributes(params);
    }

    private void initListener() {
        if (jy_sdk_about_wxlogin_tip_dialog_checkTv != null) {
            jy_sdk_about_wxlogin_tip_dialog_checkTv.setOnClickListener(this);
        }
        if (jy_sdk_about_wxlogin_tip_dialog_Cb != null) {
            // Each change of the checkbox is saved at once, so unticking it before the dialog
            // closes clears the flag again.
            jy_sdk_about_wxlogin_tip_dialog_Cb.setOnCheckedChangeListener((buttonView, isChecked) -> saveWhetherShowTips(buttonView, isChecked));
        }
        if (jy_sdk_about_wxlogin_tip_dialog_closeIv != null) {
            jy_sdk_about_wxlogin_tip_dialog_closeIv.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
        // The dialog is shown first and checked afterwards, so when either check says not to show
        // it, it closes right after appearing.
        super.show();
        boolean isWhetherShowTips = SPUtils.getInstance(getContext()).getBoolean(SP_WHETHER_SHOW_TIPS, false);
        if (isWhetherShowTips) {
            dismiss();
        } else {
            long todaySaveTime = SPUtils.getInstance(getContext()).getLong(SP_TODAY_HAS_SHOW_TIPS, 0);
            // With nothing saved yet, the default 0 is what gets tested; showing goes on only when
            // isSameDay returns false.
            if (TimeUtils.isSameDay(todaySaveTime)) {
                dismiss();
            } else {
                // The time is recorded before the timer starts, so a second show on the same day
                // closes at once.
                SPUtils.getInstance(getContext()).putLong(SP_TODAY_HAS_SHOW_TIPS, TimeUtils.getTimeStamp());
                // With no activity, the time is still saved but no timer starts, so the dialog
                // stays until it is closed by hand.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Timer timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer's one task has run: ending the timer ends its thread.
                                    timer.cancel();
                                    if (mActivity != null) {
                                        // A TimerTask runs on the Timer's own thread, so the
                                        // dismissal is posted back to the activity's UI thread.
                                        mActivity.runOnUiThread(() -> dismissDialog());
                                    }
                                }

                                private void dismissDialog() {
                                    dismiss();
                                }
                            };
                            timer.schedule(timerTask, SHOW_TIPS_TIME);
                        }
                    });
                }
            }
        }
    }

    private void saveWhetherShowTips(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SPUtils.getInstance(getContext()).putBoolean(SP_WHETHER_SHOW_TIPS, true);
        } else {
            SPUtils.getInstance(getContext()).putBoolean(SP_WHETHER_SHOW_TIPS, false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the singleton here means every close path, whether the timer, either clickable
        // view or a failed check in show, ends with getInstance building a new dialog.
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name on each click; the check text and the close
        // image both just dismiss.
        if (v.getId() == ResourcesUtils.getViewID(getContext(), "jy_sdk_about_wxlogin_tip_dialog_checkTv")) {
            dismiss();
        } else if (v.getId() == ResourcesUtils.getViewID(getContext(), "jy_sdk_about_wxlogin_tip_dialog_closeIv")) {
            dismiss();
        }
    }
}
