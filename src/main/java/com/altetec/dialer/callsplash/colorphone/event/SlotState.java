/*
 * Pairs an integer position with an enabled flag; both are public and writable after construction.
 */
package com.altetec.dialer.callsplash.colorphone.event;

public class SlotState {

    public int position;
    public boolean enabled;

    public SlotState(int position, boolean enabled) {
        this.position = position;
        this.enabled = enabled;
    }
}
