package com.qq.e.comm.plugin.dispatch;

/**
 * STAND-IN for the GDT SDK's choice of a click's handler: an installed app is opened by its deep
 * link, one not installed is downloaded. It serves the dispatch code, whose bodies are hidden, so
 * it does not run here.
 */
class ActionHandlers {

    static DownloadStrategy forInstalled() {
        return new DeepLinkStrategy();
    }

    static DownloadStrategy forNotInstalled() {
        return new ApkDownloadStrategy();
    }
}
