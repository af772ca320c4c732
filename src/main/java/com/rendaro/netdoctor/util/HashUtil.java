/*
 * Turns text into a lowercase hex digest by any algorithm MessageDigest knows, with md5 as a
 * shortcut, and cuts long text for display.
 */
package com.rendaro.netdoctor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /** Lowercase hex digest of the text's UTF-8 bytes. */
    public static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff maps the signed byte to 0-255 so -1 prints as "ff", and %02x pads 10 to
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return hex("MD5", text);
    }

    /** Text longer than max is cut to max characters and "..." appended. */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // The result can be max + 3 characters long: "abcdef" with max 3 gives "abc...".
        return text.substring(0, max) + "...";
    }
}
