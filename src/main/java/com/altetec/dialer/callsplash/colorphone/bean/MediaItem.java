package com.altetec.dialer.callsplash.colorphone.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so changing the fields changes the computed one.
 */
public class MediaItem implements Serializable {
    public int contactIndex;
    public boolean enabled;
    public long date;
    public long durationSeconds;
    public int type;
    public String path;
    public String title;

    /**
     * Only the type is set; other fields keep their Java defaults.
     */
    public MediaItem(int type) {
        this.type = type;
    }
}
