/*
 * True for a null or zero-length string; parse uses it to skip empty text.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

public class StringUtils {
    public static boolean isEmpty(String input) {
        return null == input || input.length() <= 0;
    }
}
