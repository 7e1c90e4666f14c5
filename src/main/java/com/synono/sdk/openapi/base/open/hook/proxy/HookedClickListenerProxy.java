package com.synono.sdk.openapi.base.open.hook.proxy;

import android.view.View;

/**
 * Decides, before a hooked view's own click listener runs, whether it may run.
 */
public abstract class HookedClickListenerProxy {

    /**
     * @return true lets the view's original listener run; false swallows the click
     */
    public abstract boolean onClickCall(View view);
}
