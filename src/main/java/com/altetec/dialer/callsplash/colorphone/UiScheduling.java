package com.altetec.dialer.callsplash.colorphone;

/**
 * Another name for TaskScheduler, also reachable as UiScheduling.TaskScheduler.
 */
public class UiScheduling extends com.altetec.dialer.callsplash.colorphone.TaskScheduler {

    public static class TaskScheduler extends com.altetec.dialer.callsplash.colorphone.TaskScheduler {
    }
}
