/*
 * Native-ad data for GDT with no content: every getter returns null and both view handlers do
 * nothing, so callers get no title, images, view or data from it.
 */
package com.synono.sdk.core.ad.gdt;

import android.view.View;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADMetaData;

/**
 * 广点通 自渲染 广告业务实现
 */
public class ADMetaDataOfGDT extends ADMetaData {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public String getLogoUrl() {
        return null;
    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * Neither handler binds anything to the given layout or click view.
     */
    @Override
    public void handleView(ViewGroup mAppLogoLayout) {

    }

    @Override
    public void handleClick(ViewGroup clickView) {

    }
}
