package com.altetec.dialer.callsplash.colorphone.event;

/**
 * An enabled holder which holds a boolean flag
 */

public class FlagHolder {

    /**
     * Private with no getter, so only this class reads it.
     */
    private boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
