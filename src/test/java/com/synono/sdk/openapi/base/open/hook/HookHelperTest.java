package com.synono.sdk.openapi.base.open.hook;

import android.view.View;
import android.widget.Button;

import com.synono.sdk.openapi.base.open.hook.proxy.HookedClickListenerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HookHelperTest {

    @Test
    public void theProxyLetsOrStopsTheListenerAlreadySet() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        int[] runs = {0};
        boolean[] allow = {true};
        button.setOnClickListener(v -> runs[0]++);
        HookHelper.hookOnClickListener(button, new HookedClickListenerProxy() {
            @Override
            public boolean onClickCall(View view) {
                return allow[0];
            }
        });

        button.performClick();
        assertEquals(1, runs[0]);

        allow[0] = false;
        button.performClick();
        assertEquals(1, runs[0]);
    }
}
