package com.qq.e.comm.plugin.model;

import com.qq.e.comm.plugin.ad.AdSource;

/**
 * STAND-IN for the GDT SDK's data of an ad (type only: no ad of this kind is made here); it serves
 * the dispatch code, whose bodies are hidden, so it does not run here.
 */
public abstract class BaseAdInfo {

    public abstract AdSource getAdSource();

    public abstract int getAdType();

    public abstract String getPlacementId();

    public abstract boolean isApk();

    public abstract String getPackageName();

    public abstract boolean isAutoDownload();

    public abstract AppInfo getAppInfo();

    public abstract ComponentInfo getComponentInfo();

    public abstract boolean isDownloadWithApp();

    public abstract boolean isExposed();

    public abstract boolean isPreferred();

    public abstract String getPosId();

    public abstract long getFlags();

    public abstract String getAdId();

    public abstract String getProductId();

    public abstract String getTitle();

    public abstract String getIconUrl();
}
