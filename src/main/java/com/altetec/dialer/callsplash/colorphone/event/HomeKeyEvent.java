package com.altetec.dialer.callsplash.colorphone.event;

/**
 * A class holding an long press flag
 *
 */

public class HomeKeyEvent {

    /**
     * This is false unless set. HomeKeyReceiver sets it true for recent apps and false for the
     * home key.
     */
    public boolean longPress = false;

    /**
     * Returns this so the setter can be chained on a new instance.
     */
    public HomeKeyEvent setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }
}
