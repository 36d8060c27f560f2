package com.altetec.dialer.callsplash.colorphone.report.post;

/**
 * The daily retention post; its day is kept in "retention_day".
 */
public class RetentionPostTask extends PostTask {

    @Override
    protected String statType() {
        return "retention";
    }

    @Override
    protected String dayKey() {
        // Differs from "activity_day", so each post type keeps its own last day.
        return "retention_day";
    }
}
