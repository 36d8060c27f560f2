/*
 * Holds the setup and state for one native ad slot: the context (kept weakly), the host view, a
 * placement id, a layout resource and an auto-refresh flag. The constructor stores those values;
 * the timing fields and atomic flags hold load and inflate state across calls.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdLoader {

    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    /**
     * Thirty minutes in milliseconds, 1,800,000.
     */
    private final long maxAgeMillis = 30 * 60 * 1000;
    /**
     * Two minutes in milliseconds, 120,000. requestTimeMillis starts at this value.
     */
    private final long retryIntervalMillis = 2 * 60 * 1000;
    private long requestTimeMillis = retryIntervalMillis;
    private long maxWaitMillis;

    /**
     * Atomic flags, so checks and updates are safe to make from different threads.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private NativeAdListener listener;
    private long lastRefreshTime;
    private View adView;

    private String placement;
    private int layoutRes;

    private boolean autoRefresh = false;
    private AtomicBoolean inflatedFlag = new AtomicBoolean(false);
    /**
     * A weak reference, so this loader does not keep the context from being collected.
     */
    private WeakReference<Context> contextRef;

    public NativeAdLoader(Context context, View adView, String placement, int layoutRes, boolean autoRefresh) {
        contextRef = new WeakReference<>(context);
        this.adView = adView;
        this.placement = placement;
        this.layoutRes = layoutRes;
        this.autoRefresh = autoRefresh;
    }

    public void reInflateNativeAd(View adView) {
    }


    public void refreshAd(boolean refreshAd) {
    }


    private void requestAd() {
    }

    private long getRetryDelay() {
        return 0L;
    }


    private void inflateView(View view) {
    }

    private void bindView(View adParentView) {
    }


    public void setNativeAdListener(NativeAdListener listener) {
    }


    public void close() {

    }

    public boolean isClosed() {
        return false;
    }


    public interface NativeAdListener {
    }
}
