package com.altetec.dialer.callsplash.colorphone.util;

import java.security.MessageDigest;

public class StringUtils {

    /**
     * True only when both are non-null and equal.
     */
    public static boolean equalsWithoutNull(String a, String b) {
        return a != null && b != null && a.equals(b);
    }

    /**
     * Case-insensitive form of equalsWithoutNull; two nulls give false.
     */
    public static boolean equalIngoreCaseWithoutNull(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    /**
     * Two nulls count as equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; null if the digest fails.
     */
    public static String MD5Encode(String origin) {
        try {
            // A null origin throws inside the try, so it also gives null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes above 0x7f from formatting as negative, so each
                // byte gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
