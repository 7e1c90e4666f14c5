/*
 * Sends a selected page index to every attached MagicIndicator, in the order they were attached.
 */
package com.synono.sdk.core.base.view.tablayout.helper;

import com.synono.sdk.core.base.view.tablayout.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the attached tab bars which page a fragment container now shows.
 */
public class FragmentContainerHelper {

    private final List<MagicIndicator> mMagicIndicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (magicIndicator != null) {
            // Null is ignored. Attaching the same indicator twice stores it twice, so it is
            // notified twice per selection.
            mMagicIndicators.add(magicIndicator);
        }
    }

    public void handlePageSelected(int index) {
        // No bounds check here; the index goes unchanged to each indicator's navigator.
        for (MagicIndicator magicIndicator : mMagicIndicators) {
            magicIndicator.onPageSelected(index);
        }
    }
}
