package com.altetec.dialer.callsplash.colorphone.bean;

import java.io.Serializable;

public class ScheduleConfig implements Serializable {
    public int priority;
    public boolean enabled;
    public long startTime;
    public long endTime;
    public int version;
    public String path;
    public String title;

    /**
     * Only the version is set; other fields keep their Java defaults.
     */
    public ScheduleConfig(int version) {
        this.version = version;
    }
}
