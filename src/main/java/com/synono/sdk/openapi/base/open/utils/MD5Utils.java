/*
 * Hashes text with MD5 into a lower-case hex string; the output is always 32 characters because
 * the 16-byte digest gives two digits per byte.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5Str(String str) {
        try {
            // String.valueOf means a null input is hashed as the four-letter text null, not
            // rejected.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads small bytes with a zero and prints negative bytes unsigned, so byte -1
                // becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
