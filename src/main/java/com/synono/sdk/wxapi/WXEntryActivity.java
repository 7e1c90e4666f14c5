/*
 * Receives WeChat's callback intents and routes each one to whichever WeChat request build is
 * current. The login-and-share Auth's build is checked first, then the pay package's Auth build,
 * and the first match's controller gets this Activity and handles the answer. With neither build
 * present the Activity closes. onCreate and onNewIntent run the same routing, so a second answer
 * that reaches the live Activity is handled too.
 */
package com.synono.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.base.BaseAuthBuildForWX;

/**
 * WeChat sends its answers to login, share and mini-program requests here; each is handed to the
 * WeChat request that asked (a login-and-share one, else a payment's), which finishes this
 * Activity.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent rather than the one that first created
        // the Activity.
        setIntent(intent);
        handle();
    }

    private void handle() {
        // Only one build is served per answer; a matching login-and-share build wins even if a pay
        // build is also set.
        if (Auth.mCurrentBuild instanceof BaseAuthBuildForWX) {
            ((BaseAuthBuildForWX) Auth.mCurrentBuild).getController(this).callback();
        } else if (com.synono.sdk.core.pay.base.auth.base.Auth.mCurrentBuild instanceof com.synono.sdk.core.pay.base.auth.base.BaseAuthBuildForWX) {
            // The mini program opened for a payment answers here too.
            ((com.synono.sdk.core.pay.base.auth.base.BaseAuthBuildForWX) com.synono.sdk.core.pay.base.auth.base.Auth.mCurrentBuild).getController(this).callback();
        } else {
            // Nothing is waiting for the answer, so the Activity closes at once instead of staying
            // on screen.
            finish();
        }
    }
}
