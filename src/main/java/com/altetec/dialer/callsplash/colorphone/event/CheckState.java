package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Holds up a boolean
 */

public class CheckState {

    /**
     * Public and mutable after construction.
     */
    public boolean checked;

    public CheckState(boolean checked) {
        this.checked = checked;
    }
}
