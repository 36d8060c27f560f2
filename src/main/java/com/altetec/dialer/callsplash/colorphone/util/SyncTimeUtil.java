package com.altetec.dialer.callsplash.colorphone.util;

import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

/**
 * Server time taken from the config reply.
 */
public class SyncTimeUtil {

    /**
     * Keeps the server time of the first sync for good; 0 (no time in the reply) is ignored.
     */
    public static void updateTime(long serverMillis) {
        if (serverMillis > 0 && getFirstSyncTime() == 0) {
            PreferenceHelper.setLong("FIRST_SYNC_SERVER_TIME", serverMillis);
        }
    }

    public static long getFirstSyncTime() {
        // 0 means no server time has been stored yet.
        return PreferenceHelper.getLong("FIRST_SYNC_SERVER_TIME", 0);
    }
}
