package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Holds the time at which it was created.
 */
public class LanguageChangedEvent {

    /**
     * Set once at construction to the wall-clock time in milliseconds.
     */
    public long createdAt = System.currentTimeMillis();

    /**
     * Construction alone stamps createdAt; there is nothing else to set.
     */
    public LanguageChangedEvent() {
        // Intentionally left empty
    }
}
