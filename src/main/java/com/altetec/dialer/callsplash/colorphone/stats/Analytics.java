/*
 * Static event and session entry points gated by two flags. Each call returns early unless enabled
 * is set and init has run. logEventWithSession brackets a single event between onStartSession and
 * onEndSession for the application instance.
 */
package com.altetec.dialer.callsplash.colorphone.stats;

import android.content.Context;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

import java.util.Map;

public class Analytics {
    /**
     * Only read in this class, so it stays true and each gate depends on initialized alone.
     */
    private static boolean enabled = true;

    private static boolean initialized = false;

    /**
     * A second call finds initialized already set and returns.
     */
    public static void init() {
        if (!enabled) {
            return;
        }

        if (initialized) {
            return;
        }

        initialized = true;
    }

    public static void logEvent(String event) {
        if (!enabled) {
            return;
        }

        if (!initialized) {
            return;
        }
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        if (!enabled) {
            return;
        }

        if (!initialized) {
            return;
        }
    }

    /**
     * Session start, the event and session end run in that order on the calling thread.
     */
    public static void logEventWithSession(String event) {
        onStartSession(ApplicationEx.getInstance());
        logEvent(event);
        onEndSession(ApplicationEx.getInstance());
    }

    public static void logEventWithSession(String event, Map<String, String> parameters) {
        onStartSession(ApplicationEx.getInstance());
        logEvent(event, parameters);
        onEndSession(ApplicationEx.getInstance());
    }

    public static void onEndSession(Context context) {
        if (!enabled) {
            return;
        }

        if (!initialized) {
            return;
        }
    }

    public static void onStartSession(Context context) {
        if (!enabled) {
            return;
        }

        if (!initialized) {
            return;
        }
    }
}
