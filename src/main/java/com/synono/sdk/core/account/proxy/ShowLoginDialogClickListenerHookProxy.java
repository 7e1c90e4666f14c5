/*
 * Reacts to any hooked click by showing the LoginDialog singleton; onClickCall always returns
 * true, whichever view was clicked.
 */
package com.synono.sdk.core.account.proxy;

import android.view.View;

import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.base.open.hook.proxy.HookedClickListenerProxy;

public class ShowLoginDialogClickListenerHookProxy extends HookedClickListenerProxy {

    @Override
    public boolean onClickCall(View view) {
        LoginDialog.getInstance().show();
        return true;
    }
}
