/*
 * Runnable that tracks a deep link click URL; it also tracks the app package when the context is
 * auto-download, and adds an extra event when the flag is true.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.plugin.tracking.ClickTracker;

class DeepLinkStrategy$1 implements Runnable {
    final DeepLinkStrategy strategy;

    final boolean flag;

    DeepLinkStrategy$1(DeepLinkStrategy strategy, boolean flag) {
        this.strategy = strategy;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Context and package name are reached through DeepLinkStrategy's static accessors.
        String url = DeepLinkStrategy.contextOf(strategy).getResult().url;
        ClickTracker.trackDeepLink(url);
        if (DeepLinkStrategy.contextOf(strategy).isAutoDownload) {
            ClickTracker.trackDeepLinkApp(DeepLinkStrategy.packageNameOf(strategy), url);
        }
        if (flag) {
            ClickTracker.trackDeepLinkExtra(url);
        }
    }
}
