/*
 * Rate-limits ad requests for a placement: loadAd passes a request on only when a cached ad is
 * available or at least the reload interval has passed since the last request. Atomic flags hold
 * loaded, inflated and closed state, read through the accessors.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class ThrottledAdLoader {
    /**
     * Starts at 0, so the first loadAd call always finds the interval elapsed.
     */
    private long lastLoadTime;
    private long lastShownTime;
    private final long defaultIntervalMillis = 2 * 60 * 1000;
    /**
     * Starts at two minutes, 120,000 ms.
     */
    private long reloadIntervalMillis = defaultIntervalMillis;
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean inflated = new AtomicBoolean(false);
    private AtomicBoolean closed = new AtomicBoolean(false);
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    public void loadAd(Context context, String placementId,
                       boolean cachedAdAvailable, MainThemeAdLoader.AdLoadListener adListener) {
        long span = System.currentTimeMillis() - lastLoadTime;
        // Example: a call 90 seconds after the last request gives a span of 90,000, below 120,000,
        // so it is skipped unless cachedAdAvailable is true.
        if (cachedAdAvailable || span >= reloadIntervalMillis) {
            // The closed flag is reset and the time recorded before the request, so the next call
            // is measured from this attempt even if the request fails.
            closed.set(false);
            lastLoadTime = System.currentTimeMillis();
            requestAd(context, placementId, adListener);
        }
    }

    private void requestAd(Context context, String placementId, MainThemeAdLoader.AdLoadListener listener) {
    }

    public void inflateAd(Context context, View adView, int pageId) {
    }

    public void close() {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isInflated() {
        return inflated.get();
    }

    public boolean isClosed() {
        return closed.get();
    }
}
