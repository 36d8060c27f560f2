package com.altetec.dialer.callsplash.colorphone.event;

/**
 * Result of one GIF download: the outcome tag and the URL it came from.
 */
public class ThemeDownloadEvent {

    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    /**
     * TAG_SUCCESS equals SUCCESS, so either name matches a tag of 1.
     */
    public static final int TAG_SUCCESS = SUCCESS;

    public int tag;
    public String url;

    public ThemeDownloadEvent(int tag, String url) {
        this.tag = tag;
        this.url = url;
    }
}
