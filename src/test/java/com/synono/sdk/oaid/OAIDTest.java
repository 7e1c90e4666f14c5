/*
 * Checks that, with only the application Robolectric starts from the manifest and no init call or
 * activity, JYSDK already reports a non-empty OAID, reports OAID support and returns -1 as its
 * OAID error code.
 */
package com.synono.sdk.oaid;

import com.synono.sdk.openapi.JYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAIDTest {

    /**
     * The Application's start reached OAIDPlugin, OAIDManager and MiitHelper through JYSDK.
     */
    @Test
    public void theDeviceOAIDIsKnownOnceTheApplicationStarted() {
        assertFalse(JYSDK.getInstance().getOAID().isEmpty());
        assertTrue(JYSDK.getInstance().isSupportOaid());
        assertEquals(-1, JYSDK.getInstance().getOAIDErrorCode());
    }
}
