/*
 * Creates a fresh Robolectric Activity before each test, holding two stacked FrameLayout ad
 * containers, plus the lists that record-made listeners write callback names into.
 */
package com.synono.sdk.core.ad;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synono.sdk.core.ad.listener.ADPreLoadListener;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A game Activity with two ad containers, and the callbacks heard by the ad and preload listeners.
 */
abstract class ADTestBase {

    /**
     * JUnit makes a new instance per test, so these lists start empty; tests that reuse them
     * partway through clear them by hand.
     */
    final List<String> heard = new ArrayList<>();
    final List<String> preHeard = new ArrayList<>();
    Activity activity;
    FrameLayout container;
    FrameLayout container2;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume. Both containers are
        // MATCH_PARENT (-1) wide and 300 pixels high.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(activity);
        container2 = new FrameLayout(activity);
        root.addView(container, new LinearLayout.LayoutParams(-1, 300));
        root.addView(container2, new LinearLayout.LayoutParams(-1, 300));
        activity.setContentView(root);
    }

    /**
     * A preload listener that makes the given load as soon as a preload succeeds, as a game does
     * that shows an ad the moment one is ready.
     */
    static ADPreLoadListener loadOnSuccess(Runnable load) {
        return (ADPreLoadListener) Proxy.newProxyInstance(ADPreLoadListener.class.getClassLoader(),
                new Class<?>[]{ADPreLoadListener.class}, (proxy, method, args) -> {
                    // Every other callback, failures included, is ignored and returns null.
                    if (method.getName().equals("onADPerLoadSuccess")) {
                        load.run();
                    }
                    return null;
                });
    }
}
