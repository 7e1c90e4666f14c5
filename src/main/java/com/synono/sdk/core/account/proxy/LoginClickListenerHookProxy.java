/*
 * Answers hooked login clicks with the attached dialog's protocol-and-privacy check, passing null
 * to it; with no dialog attached, onClickCall always returns true.
 */
package com.synono.sdk.core.account.proxy;

import android.view.View;

import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.openapi.base.open.hook.proxy.HookedClickListenerProxy;

public class LoginClickListenerHookProxy extends HookedClickListenerProxy {

    public AcBaseDialog dialog;

    public LoginClickListenerHookProxy(AcBaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onClickCall(View view) {
        return dialog == null || dialog.checkProtocolAndPrivacyIsAgreed(null);
    }
}
