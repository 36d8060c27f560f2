/*
 * Carries one visibility flag, set by the constructor, publicly writable.
 */
package com.altetec.dialer.callsplash.colorphone.event;

public class DialingPanelEvent {

    public boolean visible;

    public DialingPanelEvent(boolean visibility) {
        visible = visibility;
    }
}
