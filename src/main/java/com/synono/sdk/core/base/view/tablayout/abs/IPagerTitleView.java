/*
 * CommonNavigator calls it on every title, passing true only for the selected index.
 */
package com.synono.sdk.core.base.view.tablayout.abs;

/**
 * A tab's title; it is a View.
 */
public interface IPagerTitleView {

    void onPageSelectedChanged(boolean selected);
}
