/*
 * Contract that CommonNavigator uses to move the selection mark onto the selected title's view.
 */
package com.synono.sdk.core.base.view.tablayout.abs;

import android.view.View;

/**
 * The mark under the selected tab; it is a View laid over the titles.
 */
public interface IPagerIndicator {

    void onPageSelected(int index, View titleView);
}
