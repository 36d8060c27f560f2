/*
 * Keeps one shared registry of interstitial ads keyed by ad unit id, plus the callbacks that
 * belong to each ad keyed by the ad's hash code. AdManagerListener reads and clears both maps as
 * ad events arrive.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {

	private static AdManager instance;

	/**
	 * Maps each ad unit id to a readable placement name, and is used for lookup only.
	 */
	public static final Map<String, String> AD_UNIT_NAMES = new HashMap<String, String>() {
		{
			put(
					"ca-app-pub-0000000000000000/0000000001",
					"full-splash-back-to-main");
			put(
					"ca-app-pub-0000000000000000/0000000002",
					"INTERSTITIAL_FLASH_SHOW_UNLOCK_MAIN_PAGE");
		}
	};

	/**
	 * Holds the ad currently held for each ad unit id; AdManagerListener removes an entry when its
	 * ad closes or fails to load.
	 */
	ConcurrentHashMap<String, InterstitialAd> loadingAds;
	/**
	 * Keyed by InterstitialAd.hashCode(), so a callback is found only through the same ad object
	 * it was stored with.
	 */
	ConcurrentHashMap<Integer, AdCallback> adListeners;

	private AdManager() {
		loadingAds = new ConcurrentHashMap<>();
		adListeners = new ConcurrentHashMap<>();
	}

	public interface AdCallback {
		void onAdShow();

		void onAdClicked();

		void onAdClosed();
	}

	/**
	 * Creation happens under the class lock, so concurrent first calls still build a single
	 * instance.
	 */
	public static AdManager getInstance() {
		synchronized (AdManager.class) {
			if (instance == null) {
				instance = new AdManager();
			}
		}
		return instance;
	}

	public boolean needLoad(String adUnitId) {
		return false;
	}

	public void loadAd(Context context, final String adUnitId) {

	}
}
