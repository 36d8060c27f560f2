/*
 * Carries one public checked flag, set in the constructor and writable afterwards.
 */
package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Holds up a boolean
 */

public class MainTitleEvent {

    public boolean checked;

    public MainTitleEvent(boolean checked) {
        this.checked = checked;
    }
}
