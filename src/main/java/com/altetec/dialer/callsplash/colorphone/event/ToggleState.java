package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Carries a single visibility flag.
 */
public class ToggleState {

    public boolean visible;

    public ToggleState(boolean visibility) {
        visible = visibility;
    }
}
