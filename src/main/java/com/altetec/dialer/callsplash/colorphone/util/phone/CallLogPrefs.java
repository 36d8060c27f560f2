/*
 * Writes two boolean flags to the private "call_log_prefs" SharedPreferences.
 */
package com.altetec.dialer.callsplash.colorphone.util.phone;

import android.content.Context;

/**
 * Flags about the call log and contacts access, kept in the "call_log_prefs" preferences.
 */
public class CallLogPrefs {

    private static final String PREFS_NAME = "call_log_prefs";

    public static void setCallLogQueryCompleteState(Context context, boolean complete) {
        // apply() updates the in-memory values at once and writes to disk in the background, with
        // no result reported to the caller.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("call_log_query_complete", complete).apply();
    }

    public static void setContactAuthorityState(Context context, boolean granted) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("contact_authority", granted).apply();
    }
}
