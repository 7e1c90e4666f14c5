/*
 * Wraps a view's existing click listener so that a HookedClickListenerProxy runs first on every
 * click. The listener is read through reflection on View's hidden listener holder, and a new
 * listener is then installed that calls the proxy and, when the proxy allows it, the old listener.
 */
package com.synono.sdk.openapi.base.open.hook;

import android.view.View;

import com.synono.sdk.openapi.base.open.hook.proxy.HookedClickListenerProxy;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HookHelper {

    /**
     * Wraps the click listener already set on the view: each click asks the proxy first, and the
     * original listener runs only when the proxy returns true. Call it after the listener is set.
     */
    public static void hookOnClickListener(View view, HookedClickListenerProxy proxy) {
        if (view == null || proxy == null) {
            return;
        }
        try {
            // View keeps its listeners in a hidden ListenerInfo object.
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            // The old listener must be read before setOnClickListener below, because that call
            // overwrites this same field with the wrapper.
            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            final View.OnClickListener original = (View.OnClickListener) field.get(listenerInfo);
            view.setOnClickListener(v -> {
                // With no earlier listener, original is null: the proxy still sees each click, and
                // nothing runs after it. Hooking a view twice wraps the first wrapper, so the
                // newest proxy is asked first.
                if (proxy.onClickCall(v) && original != null) {
                    original.onClick(v);
                }
            });
        } catch (Exception e) {
            // On any reflection failure the view keeps its old listener unhooked, and the failure
            // is only logged.
            LogUtils.e("hookOnClickListener failed: " + e);
        }
    }
}
