/*
 * Keeps, for each placement key, an ordered list of ad network names to try, and is reached
 * through one lazily created instance. Every list starts as its own copy of defaultPriority.
 * updateConfig later overwrites each list in place with the server's list, filtered to supported
 * networks. getAdPriority and isAdEnabled read the lists under a lock on the map. A list whose
 * first element is "none" marks that placement as turned off. The static adsDisabled flag makes
 * getAdPriority fall back to a fresh copy of the defaults for every key.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.util.PackageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdPriorityManager {

	public static boolean	 adsDisabled = false;
	private static volatile AdPriorityManager	  instance    = null;
	/**
	 * Whitelist used by updateConfig: a server-sent network name not in this set is dropped from a
	 * placement's list.
	 */
	private static final Set<String>             supportedNetworks = new HashSet<String>() {{
		add("facebook");
		add("admob");
		add("mopub");
		add("mopub_50");
		add("adx");
		add("mopub_native");
	}};
	private boolean				                 defaultEnabled    = true;
	private ArrayList<String> defaultPriority = new ArrayList<String>() {{
		add("facebook");
		add("admob");
	}};
	private ArrayList<String> fallbackPriority = new ArrayList<String>() {{
			add("facebook");
			add("admob");
	}};
	/**
	 * Field initializers run in textual order, so defaultPriority already exists when this block
	 * runs. Each placement gets its own clone so that clearing one list in updateConfig cannot
	 * touch another list or the defaults.
	 */
	private Map<String, List<String>> placementPriorities = new HashMap<String, List<String>>() {
		{
			put("SERVER_KEY_MAIN_CALLER_SHOW", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_SPLASH", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_THEME_SELECT", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_THEME_UNLOCK", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_THEME_RESULT", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_GOLDEN_EGG", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_MAIN_FAKE_CALL", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_CALL_END_PAGE", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_FAKE_CALL_RESULT", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_CALLER_SHOW_SETTING", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_CONTACT_DETAIL", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_EXIT_GUIDE", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_INST_CALL_DETAIL", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_MESSAGE_READ", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_MESSAGE_SHOW", (ArrayList<String>)defaultPriority.clone());
			put("SERVER_KEY_MAIN_THEME", (ArrayList<String>)defaultPriority.clone());
		}
	};
	private AdPriorityManager() {
	}

	/**
	 * True only when ads are not disabled and at least one of the listed social apps is installed.
	 */
	public static boolean isFacebookEnable() {
		return !adsDisabled && (PackageHelper.isAppInstalled("com.facebook.katana")
				|| PackageHelper.isAppInstalled("com.facebook.lite") || PackageHelper.isAppInstalled("com.facebook.mlite")
				|| PackageHelper.isAppInstalled("com.instagram.android") || PackageHelper.isAppInstalled("com.facebook.orca"));
	}

	/**
	 * Double-checked locking: the volatile field lets the unlocked first read see a fully built
	 * instance, and the second check under the lock stops two threads from both creating one.
	 */
	public static AdPriorityManager getInstance() {
		if (instance == null) {
			synchronized (AdPriorityManager.class) {
				if (instance == null) {
					instance = new AdPriorityManager();
				}
			}
		}
		return instance;
	}

	/**
	 * For a known key this returns the map's own list, the same object updateConfig clears and
	 * refills, so callers see later updates. Unknown keys, or any key while adsDisabled is set,
	 * get a new copy of defaultPriority.
	 */
	public List<String> getAdPriority(String key) {
		synchronized (placementPriorities) {
			if (!adsDisabled && placementPriorities.containsKey(key)) {
				return placementPriorities.get(key);
			}
			return (ArrayList<String>) this.defaultPriority.clone();
		}
	}

	/**
	 * The key set is a live view of the map and is returned without taking the lock.
	 */
	public Set<String> getPlacementKeySet() {
		return placementPriorities.keySet();
	}

	/**
	 * The config is applied only when it has a list for the main caller-show key, which serves as
	 * the sign that placement data is present. A present but empty list still passes, and
	 * updateConfig then skips it.
	 */
	public void initFromConfigCache(com.fentedex.ads.priority.PriorityConfig priorityConfig) {
		if (priorityConfig.getPriorityList("SERVER_KEY_MAIN_CALLER_SHOW") != null) {
			updateConfig(priorityConfig);
		}
	}

	/**
	 * True for unknown keys. Every stored list holds at least one element, because updateConfig
	 * leaves either "none" or a non-empty list, so get(0) is safe.
	 */
	public boolean isAdEnabled(String key) {
		synchronized (placementPriorities) {
			if (!placementPriorities.containsKey(key) || !placementPriorities.get(key).get(0).equals("none")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * For each known placement, a null or empty server list keeps the current list unchanged.
	 * Otherwise the list is cleared and refilled: with just "none" if the server list contains
	 * "none" anywhere, or else with the server's supported networks in server order. Removals are
	 * made on the list that getPriorityList returned. Example: server ["adx","foo","admob"] with
	 * adx off becomes ["admob"].
	 */
	public void updateConfig(com.fentedex.ads.priority.PriorityConfig priorityConfig) {
		Iterator<String>      it        = placementPriorities.keySet().iterator();
		List<String> currentPlacementPriority; 
		String       tmpKey;
		List<String> entry;

		synchronized (placementPriorities) {
			while (it.hasNext()) {
				tmpKey = it.next();

				entry = placementPriorities.get(tmpKey);
				currentPlacementPriority = priorityConfig.getPriorityList(tmpKey);
				if ((currentPlacementPriority == null) || (currentPlacementPriority.size() == 0)) {
					continue;
				}
				entry.clear();
				if (currentPlacementPriority.contains("none")) {
					entry.add("none");
					continue;
				}
				// drop networks this build does not support
				for (int i = currentPlacementPriority.size() - 1; i >= 0 ; i--) {
					if (!supportedNetworks.contains(currentPlacementPriority.get(i))) {
						currentPlacementPriority.remove(i);
					}
				}
				if (!ServerConfig.getInstance().isAdxEnable()) {
					// remove(Object) takes out the first "adx" only.
					currentPlacementPriority.remove("adx");
				}
				// No network left that this build can show: the placement is off, as with "none".
				if (currentPlacementPriority.isEmpty()) {
					currentPlacementPriority.add("none");
				}

				entry.addAll(currentPlacementPriority);
			}
		}
	}
}
