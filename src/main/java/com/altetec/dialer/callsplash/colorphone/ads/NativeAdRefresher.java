/*
 * Refreshes one native ad repeatedly on the UI thread. start resets the counters, puts a listener
 * on the ad and refreshes it at once. Each later resume clears the pause flag and schedules one
 * more refresh, delayed so that at least refreshIntervalMillis passes since the previous one. At
 * most maxRefreshCount refreshes are scheduled per start. stop drops the ad but leaves already
 * scheduled tasks in place; those then do nothing.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdRefresher {

  AdBannerRequest          nativeAd;
  long                        lastRefreshTime;
  long                        scheduledAt;
  AtomicInteger               refreshCount  = new AtomicInteger(0);
  long                        refreshIntervalMillis;
  int                         maxRefreshCount;
  AtomicBoolean               started       = new AtomicBoolean(false);
  AtomicBoolean               pausedFlag    = new AtomicBoolean(false);
  /**
   * Empty listener placed on the ad by start.
   */
  AdBannerRequest.NativeAdListener listener      = new AdBannerRequest.NativeAdListener() {};

  public NativeAdRefresher(AdBannerRequest ad, long refreshIntervalMillisIn, int maxRefreshCountIn) {
    nativeAd = ad;
    refreshIntervalMillis = refreshIntervalMillisIn;
    maxRefreshCount = maxRefreshCountIn;
  }

  /**
   * The null check matters because stop may clear nativeAd while a scheduled task is still
   * pending.
   */
  private void refreshNativeAd() {
    if (nativeAd != null) {
      nativeAd.refreshAd(true);
      lastRefreshTime = System.currentTimeMillis();
    }
  }

  /**
   * Example: with a 60000 ms interval and the last refresh 20000 ms ago, the delay is 40000. If
   * the last refresh was 90000 ms ago, the negative result is clamped to 0. The count rises when a
   * refresh is scheduled, not when it runs, and start's immediate refresh is not counted. Pausing
   * blocks only new scheduling.
   */
  private void scheduleRefresh() {
    if (pausedFlag.get() || refreshCount.get() >= maxRefreshCount) {
      return;
    }
    refreshCount.incrementAndGet();
    long timeCountAfterLastRefresh = System.currentTimeMillis() - lastRefreshTime;
    long timeToRefresh = refreshIntervalMillis - timeCountAfterLastRefresh;
    TaskScheduler.scheduleTaskOnUiThread(timeToRefresh <= 0 ? 0 : timeToRefresh, new Runnable() {
      @Override
      public void run() {
        refreshNativeAd();
      }
    });
  }

  public void pause() {
    pausedFlag.set(true);
  }

  public boolean paused() {
    return pausedFlag.get();
  }

  /**
   * Does nothing before start or after stop.
   */
  public void resume() {
    if (started.get()) {
      pausedFlag.set(false);
      // calc elapsed since last ad loading
      scheduleRefresh();
    }
  }

  public void start() {
    lastRefreshTime = 0;
    refreshCount.set(0);
    pausedFlag.set(false);
    started.set(true);

    if (nativeAd != null) {
      nativeAd.setNativeAdListener(listener);
      refreshNativeAd();
    }
  }

  public void stop() {
    started.set(false);

    nativeAd = null;
  }
}
