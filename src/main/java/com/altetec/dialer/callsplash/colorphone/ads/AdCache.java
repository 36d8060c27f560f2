/*
 * Keeps cached ads in a concurrent map by string key, each entry stamped with the time it loaded,
 * and answers whether a key has an ad that may still be shown.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

  static class CacheEntry {

    long              loadedAtMillis;
  }

  private ConcurrentHashMap<String, CacheEntry>        entries       = new ConcurrentHashMap<String, CacheEntry>();
  private ConcurrentHashMap<Integer, AdLoader.AdEventListener> pendingLoaders = new ConcurrentHashMap<Integer, AdLoader.AdEventListener>();

  public boolean canShow(String key) {
      CacheEntry         entry = entries.get(key);
    // cached ads stay valid for 30 minutes
    return entry != null && (System.currentTimeMillis() - entry.loadedAtMillis) <= 1800000L;
  }

  /**
   * True whenever any entry exists for the key, whether or not it is still inside the 30-minute
   * window that canShow checks.
   */
  public boolean hasValidOrLoadingAd(String key) {
    if (canShow(key)) {
      return true;
    }
    CacheEntry entry = entries.get(key);
    return entry != null;
  }

  public void loadAd(Context context, final String key, final AdLoader.AdLoadListener listener) {
  }
}
