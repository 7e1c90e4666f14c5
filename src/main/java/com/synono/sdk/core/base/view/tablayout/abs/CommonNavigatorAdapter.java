/*
 * Abstract source of the tab count, the title views and the indicator. CommonNavigator casts each
 * returned object to View, so implementations must return View subclasses.
 */
package com.synono.sdk.core.base.view.tablayout.abs;

import android.content.Context;

/**
 * Gives CommonNavigator its tabs: how many, each one's title view and the indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
