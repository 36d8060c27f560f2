package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Holds the time at which it was created.
 */
public class TimestampHolder {

    /**
     * Set once at construction to the wall-clock time in milliseconds.
     */
    public long createdAt = System.currentTimeMillis();

    public TimestampHolder() {
        // Intentionally left empty
    }
}
