/*
 * Validates mobile numbers, Chinese-only text and ID numbers with precompiled patterns. Every
 * method returns false on null. The 18-character check goes further than the pattern by
 * recomputing the last character from the first 17 digits.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ZH = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    // area (6), yyMMdd, sequence (3)
    private static final Pattern ID_CARD15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    // area (6), yyyyMMdd, sequence (3), check character
    private static final Pattern ID_CARD18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    /**
     * One weight per leading digit, so the table has exactly 17 entries.
     */
    private static final int[] ID_CARD18_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, so position 0 is '1', position 2 is 'X' and position
     * 10 is '2'.
     */
    private static final String ID_CARD18_CHECKS = "10X98765432";

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobileExact(String input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    /**
     * Chinese characters only, at least one.
     */
    public static boolean isZh(String input) {
        return input != null && ZH.matcher(input).matches();
    }

    public static boolean isIDCard15(String input) {
        return input != null && ID_CARD15.matcher(input).matches();
    }

    /**
     * An 18-character ID number whose last character is the check of the first 17.
     */
    public static boolean isIDCard18Exact(String input) {
        if (input == null || !ID_CARD18.matcher(input).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The pattern has already ensured the first 17 characters are digits, so subtracting
            // '0' gives their values.
            sum += (input.charAt(i) - '0') * ID_CARD18_WEIGHTS[i];
        }
        // For example, a weighted sum of 255 gives 255 % 11 = 2, so the last character must be
        // 'X'; toUpperCase lets a lower-case x pass too.
        return Character.toUpperCase(input.charAt(17)) == ID_CARD18_CHECKS.charAt(sum % 11);
    }
}
