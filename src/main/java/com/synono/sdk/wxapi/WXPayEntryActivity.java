/*
 * Receives WeChat's pay answers and hands each one to the controller of the pay Auth's current
 * build, if it is a WeChat build. onCreate and onNewIntent both route the same way; otherwise the
 * Activity closes itself.
 */
package com.synono.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.base.BaseAuthBuildForWX;

/**
 * WeChat's entry for pay answers: the answer goes to the pay request now open (the pay Auth's
 * current request), whose Controller finishes this Activity.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAnswer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer intent for the controller instead of the launching
        // one.
        setIntent(intent);
        handleAnswer();
    }

    private void handleAnswer() {
        if (Auth.mCurrentBuild instanceof BaseAuthBuildForWX) {
            ((BaseAuthBuildForWX) Auth.mCurrentBuild).getController(this).callback();
        } else {
            // No WeChat pay build is waiting, so the Activity closes straight away.
            finish();
        }
    }
}
