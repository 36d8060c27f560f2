package com.altetec.dialer.callsplash.colorphone.report.post;

/**
 * The daily activity post; its day is kept in "activity_day".
 */
public class ActivePostTask extends PostTask {

    @Override
    protected String statType() {
        return "active";
    }

    @Override
    protected String dayKey() {
        // Must differ from the retention key, or the two posts would overwrite each other's day.
        return "activity_day";
    }
}
