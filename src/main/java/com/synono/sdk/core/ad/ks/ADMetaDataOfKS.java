/*
 * ADMetaData for the KS platform that carries no content: every getter, including the title,
 * subtitle, image URLs, data and ad view, returns null, and handleClick and handleView do nothing
 * with the given ViewGroup.
 */
package com.synono.sdk.core.ad.ks;

import android.view.View;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADMetaData;

public class ADMetaDataOfKS extends ADMetaData {
    public ADMetaDataOfKS() {
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Object getData() {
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
    public void handleClick(ViewGroup viewGroup) {

    }

    @Override
    public void handleView(ViewGroup viewGroup) {

    }
}
