/*
 * Mutable holder for one media item's path, duration, video flag and state flags.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

public class ItemInfo {
    public boolean isCurrent;
    public String path;
    public boolean markedForDelete;
    public long durationSeconds;
    public boolean isVideo;
}
