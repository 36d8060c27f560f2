package com.altetec.dialer.callsplash.colorphone.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad unit ids and config names per ad position (1001 splash ... 1017 message read). The ids are
 * placeholders; a position without an id for a network gets "", which makes the ad code skip that
 * network.
 */
public class AdUnitIds {

    /**
     * Created on first use in getInstance.
     */
    private static AdUnitIds instance;

    /**
     * Position name per position id, used as the suffix of the server config keys (for example
     * "BLANK_CLICKABLE_SPLASH").
     */
    public final Map<Integer, String> positionNames = new HashMap<>();

    private final Map<Integer, String> facebookIds = new HashMap<>();
    private final Map<Integer, String> admobIds = new HashMap<>();
    private final Map<Integer, String> mopubNativeIds = new HashMap<>();
    private final Map<Integer, String> facebookInstIds = new HashMap<>();
    private final Map<Integer, String> googleInstIds = new HashMap<>();
    private final Map<Integer, List<String>> instAdOrders = new HashMap<>();

    private AdUnitIds() {
        addPosition(1001, "SPLASH");
        addPosition(1002, "GOLDEN_EGG");
        addPosition(1003, "MAIN_THEME");
        addPosition(1004, "MAIN_CALL_LOG");
        addPosition(1005, "MAIN_CONTACT");
        addPosition(1006, "THEME_SELECT");
        addPosition(1007, "THEME_UNLOCK");
        addPosition(1008, "THEME_DOWNLOAD");
        addPosition(1009, "CUSTOM_DELETE_RESULT");
        addPosition(1010, "THEME_RESULT");
        // 1011 and 1013 are not registered, so every getter returns "" for them.
        addPosition(1012, "FAKE_CALL_RESULT");
        addPosition(1014, "CALL_END_PAGE");
        addPosition(1015, "EXIT_GUIDE");
        addPosition(1016, "MESSAGE_SHOW");
        addPosition(1017, "MESSAGE_READ");

        // The call-end page also preloads an interstitial: Facebook first, then AdMob.
        facebookInstIds.put(1014, "YOUR_FACEBOOK_INTERSTITIAL_ID_1014");
        googleInstIds.put(1014, "YOUR_ADMOB_INTERSTITIAL_ID_1014");
        // Only 1014 has interstitial ids and an order. For every other position, instAdOrderList
        // returns an empty list.
        List<String> callEndOrder = new ArrayList<>();
        callEndOrder.add("facebook");
        callEndOrder.add("admob");
        instAdOrders.put(1014, callEndOrder);
    }

    private void addPosition(int position, String name) {
        positionNames.put(position, name);
        // Each registered position gets an id for each native network, e.g. getAdmobId(1003)
        // returns "YOUR_ADMOB_AD_UNIT_ID_1003".
        facebookIds.put(position, "YOUR_FACEBOOK_PLACEMENT_ID_" + position);
        admobIds.put(position, "YOUR_ADMOB_AD_UNIT_ID_" + position);
        mopubNativeIds.put(position, "YOUR_MOPUB_NATIVE_AD_UNIT_ID_" + position);
    }

    public static AdUnitIds getInstance() {
        // The check and the creation share a lock, so two threads cannot build two instances.
        synchronized (AdUnitIds.class) {
            if (instance == null) {
                instance = new AdUnitIds();
            }
        }
        return instance;
    }

    private static String idFor(Map<Integer, String> ids, int position) {
        String id = ids.get(position);
        // An unknown position gives "", never null.
        return id != null ? id : "";
    }

    public String getFacebookId(int position) {
        return idFor(facebookIds, position);
    }

    public String getAdmobId(int position) {
        return idFor(admobIds, position);
    }

    public String getMopubNativeId(int position) {
        return idFor(mopubNativeIds, position);
    }

    public String getFacebookInstId(int position) {
        return idFor(facebookInstIds, position);
    }

    public String getGoogleInstId(int position) {
        return idFor(googleInstIds, position);
    }

    /**
     * Interstitial networks to preload for a position, in order; empty when the position has none.
     */
    public List<String> instAdOrderList(int position) {
        List<String> order = instAdOrders.get(position);
        // Returns a copy, so callers can change it without altering the stored order.
        return order != null ? new ArrayList<>(order) : new ArrayList<String>();
    }
}
