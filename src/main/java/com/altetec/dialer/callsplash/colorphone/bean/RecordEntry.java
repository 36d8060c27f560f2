package com.altetec.dialer.callsplash.colorphone.bean;

/**
 * All fields start at their Java defaults.
 */
public class RecordEntry {
    public String label;
    public String description;
    public long createdAt;
    public int count;
}
