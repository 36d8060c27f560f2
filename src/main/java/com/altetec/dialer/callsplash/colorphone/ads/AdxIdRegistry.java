/*
 * Lazily built, process-wide registry of AdX ad-unit ids keyed by placement. On first use it takes
 * every placement key from AdPriorityManager and stores it under an "adx_"-prefixed key, all with
 * an empty value. Lookups add the same prefix; a placement missing from that key set also gives an
 * empty string.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import java.util.HashMap;
import java.util.Map;

public class AdxIdRegistry {
    /**
     * Volatile, so the double-checked lock in getInstance shows other threads a fully built
     * instance.
     */
    public static volatile AdxIdRegistry instance = null;

    private Map<String, String> adxIdMap = new HashMap<>();

    private AdxIdRegistry() {
        loadAdxKeys();
    }

    /**
     * Example: placement key "banner" is stored and looked up as "adx_banner".
     */
    private String adxKey(String key) {
        return "adx_" + key;
    }

    private void loadAdxKeys() {
        for (String key : AdPriorityManager.getInstance().getPlacementKeySet()) {
            adxIdMap.put(adxKey(key), "");
        }
    }

    /**
     * The unlocked null check skips locking once built; the second check inside the lock stops two
     * threads from each creating an instance.
     */
    public static AdxIdRegistry getInstance() {
        if (instance == null) {
            synchronized (AdxIdRegistry.class) {
                if (instance == null) {
                    instance = new AdxIdRegistry();
                }
            }
        }
        return instance;
    }

    public String getAdxIdForPlacement(String placementKey) {
        // Locks on the map itself, so the containsKey check and get run as one step.
        synchronized (adxIdMap) {
            if (adxIdMap.containsKey(adxKey(placementKey))) {
                return adxIdMap.get(adxKey(placementKey));
            }
            return "";
        }
    }
}
