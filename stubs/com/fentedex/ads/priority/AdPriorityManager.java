// Stand-in for the maker's ad-priority SDK (com.fentedex.ads.priority, closed and not served; its server is
// unknown): it keeps what the app tells it, has no priority data, and every fetch ends in onPriorityError
// on the main looper, so the app keeps its default network order.
package com.fentedex.ads.priority;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AdPriorityManager implements PriorityConfig {

    /** Reported by getAdPriorityData: no priority data is available. */
    public static final int ERROR_NO_DATA = -1;

    private static AdPriorityManager instance;

    private String channel;
    private String subChannel;
    private long firstSyncServerConfigTime;
    private boolean separate;
    private long firstLaunch;
    private AdPriorityListener listener;

    private AdPriorityManager() {
    }

    public static synchronized AdPriorityManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPriorityManager();
        }
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setFirstSynServerConfigTime(long time) {
        this.firstSyncServerConfigTime = time;
    }

    public void setIsSeparate(boolean separate) {
        this.separate = separate;
    }

    public void setFirstLaunch(long firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public void setAdPriorityListener(AdPriorityListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the priority data in the background; with no data it ends in onPriorityError.
     */
    public void getAdPriorityData() {
        final AdPriorityListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onPriorityError(ERROR_NO_DATA);
            }
        });
    }

    @Override
    public List<String> getPriorityList(String placementKey) {
        return null;
    }
}
