package com.synono.sdk.openapi.base.open.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexUtilsTest {

    @Test
    public void mobileChineseNameAndIdNumbersFollowTheirRules() {
        assertTrue(RegexUtils.isMobileExact("13812345678"));
        assertFalse(RegexUtils.isMobileExact("12812345678"));
        assertFalse(RegexUtils.isMobileExact("1381234567"));
        assertFalse(RegexUtils.isMobileExact(null));

        assertTrue(RegexUtils.isZh("张三"));
        assertFalse(RegexUtils.isZh("张三a"));
        assertFalse(RegexUtils.isZh(""));

        assertTrue(RegexUtils.isIDCard15("110105491231002"));
        assertFalse(RegexUtils.isIDCard15("110105491331002"));

        assertTrue(RegexUtils.isIDCard18Exact("11010519491231002X"));
        assertTrue(RegexUtils.isIDCard18Exact("11010519491231002x"));
        assertTrue(RegexUtils.isIDCard18Exact("440308201001010017"));
        // wrong check character, impossible date, too short
        assertFalse(RegexUtils.isIDCard18Exact("440308201001010018"));
        assertFalse(RegexUtils.isIDCard18Exact("440308201013010017"));
        assertFalse(RegexUtils.isIDCard18Exact("44030820100101001"));
    }
}
