package com.altetec.dialer.callsplash.colorphone.manager.flash;

import java.util.HashMap;
import java.util.Map;

/**
 * Common base of the torch drivers: the shared state, the Morse table for "sos" and the timings
 * in milliseconds.
 */
public abstract class FlashlightBase {
    /**
     * FlashState holds only static fields, so this instance shares its state with every other
     * driver.
     */
    protected FlashState flashStatus = new FlashState();
    protected Map<Character, String> morseCodes = new HashMap<Character, String>();
    /** Extra gap between a dot and a following dash. */
    protected long dotDashGap = 200;
    protected long dotDuration = 200;
    /**
     * A dash is three dots long: 600 = 3 × 200.
     */
    protected long dashDuration = 600;

    protected FlashlightBase() {
        // Only the letters of "sos" are in the table; looking up any other character gives null.
        morseCodes.put('s', "...");
        morseCodes.put('o', "---");
    }

    public abstract void killFlashlight();

    public abstract void releaseCam();

    public abstract void sendSOS(String sos);

    public abstract void turnOffTorch();

    public abstract void turnOnBlinking();

    public abstract void turnTorch(boolean isOn);
}
