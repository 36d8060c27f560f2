package com.altetec.dialer.callsplash.colorphone.stats;

final class Analytics$1 {
    /**
     * Hook for a session start; its body takes no action.
     */
    public void onSessionStarted() {}
}
