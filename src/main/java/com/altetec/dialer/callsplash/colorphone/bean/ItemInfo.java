package com.altetec.dialer.callsplash.colorphone.bean;

/**
 * All fields start at their Java defaults.
 */
public class ItemInfo {
    public boolean locked;
    public String label;
    public boolean hidden;
    public long timestamp;
    public boolean selected;
}
