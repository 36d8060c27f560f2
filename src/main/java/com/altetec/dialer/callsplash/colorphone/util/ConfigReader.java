package com.altetec.dialer.callsplash.colorphone.util;

import org.json.JSONObject;

/**
 * Reads server config values, falling back to the default when a key is missing or malformed.
 */
public class ConfigReader {

    public static int getInt(JSONObject obj, String key, int defaultValue) {
        // optInt converts numbers and numeric strings, e.g. "5" gives 5 and 3.9 gives 3. Any other
        // value gives the default.
        return obj.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject obj, String key, long defaultValue) {
        return obj.optLong(key, defaultValue);
    }

    /**
     * A nested object or array comes back as its JSON text.
     */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        // A JSON null gives the default instead of the text "null".
        if (!obj.has(key) || obj.isNull(key)) {
            return defaultValue;
        }
        // Numbers and booleans also come back as text, e.g. 1 gives "1".
        return obj.opt(key).toString();
    }

    /**
     * The server sends flags as 1/0 or as true/false.
     */
    public static boolean getLionBoolean(JSONObject obj, String key, boolean defaultValue) {
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Only a value whose int part is 1 reads true: 2 and -1 read false, while 1.5
            // truncates to 1 and reads true.
            return ((Number) value).intValue() == 1;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equals("1") || s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equals("0") || s.equalsIgnoreCase("false")) {
                return false;
            }
        }
        // Other strings such as "yes", a missing key, and other types all give the default.
        return defaultValue;
    }
}
