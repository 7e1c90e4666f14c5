/*
 * Checks RegexUtils' ID number checks on fixed strings: X in either case is accepted as the 18th
 * character, and a birth month of 13 is refused in both lengths.
 */
package com.synono.sdk.openapi.base.open.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexUtilsTest {

    @Test
    public void idNumbersTakeTheXCheckCharacterAndTheFifteenCharacterFormAndRefuseImpossibleDates() {
        assertTrue(RegexUtils.isIDCard18Exact("11010519491231002X"));
        assertTrue(RegexUtils.isIDCard18Exact("11010519491231002x"));
        assertFalse(RegexUtils.isIDCard18Exact("440308201013010014"));
        assertTrue(RegexUtils.isIDCard15("110105491231002"));
        assertFalse(RegexUtils.isIDCard15("110105491331002"));
    }
}
