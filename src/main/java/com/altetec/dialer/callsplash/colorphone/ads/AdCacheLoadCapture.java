/*
 * Carries an AdCache, a key, a cache entry and a load listener together in final fields that are
 * set once at construction.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

class AdCacheLoadCapture {

  final AdCache              adCache;
  final AdCache.CacheEntry   entry;
  final String               key;
  final AdLoader.AdLoadListener loadListener;

  AdCacheLoadCapture(AdCache adCache, String key, AdCache.CacheEntry entry, AdLoader.AdLoadListener loadListener) {
    this.adCache = adCache;
    this.key = key;
    this.entry = entry;
    this.loadListener = loadListener;
  }

}
