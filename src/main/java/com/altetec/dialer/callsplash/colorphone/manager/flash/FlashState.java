/*
 * Holds the torch mode in static volatile fields, so every FlashState object, and every driver
 * that owns one, reads and writes the same values. volatile lets a blink or SOS loop on one thread
 * see a change made on another at its next check. Nothing is locked, so a read followed by a write
 * is not atomic.
 */
package com.altetec.dialer.callsplash.colorphone.manager.flash;

/**
 * Shared torch state read by the flash drivers' loops: state 0 off, 1 on, 2 SOS, 3 blink;
 * frequency 0 steady, 1..9 blink speed.
 */
public class FlashState {
    private static volatile boolean sosFlag = false;
    private static volatile int state = 0;
    private static volatile int frequency = 0;
    private static volatile boolean inBlink = false;
    /**
     * Starts true; Camera2Flashlight overwrites it with the result of its camera lookup.
     */
    private static volatile boolean supportCam = true;

    public static boolean isSosFlag() {
        return sosFlag;
    }

    public static void setSosFlag(boolean flag) {
        sosFlag = flag;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getFrequency() {
        return frequency;
    }

    public static void setFrequency(int newFrequency) {
        frequency = newFrequency;
    }

    public static boolean getInBlink() {
        return inBlink;
    }

    public static void setInBlink(boolean blink) {
        inBlink = blink;
    }

    public static boolean isSupportCam() {
        return supportCam;
    }

    public static void setIsSupportCam(boolean support) {
        supportCam = support;
    }
}
