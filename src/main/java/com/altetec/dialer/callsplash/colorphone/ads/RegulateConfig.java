/*
 * Decides, per page id, whether Facebook traffic regulation applies and with which interval and
 * count. It reads a JSON string from ServerConfig.adRegulateConfig on every call, under keys built
 * from the page's position name. Every reader falls back to its default when the string is missing
 * or malformed or the key is absent. The single instance is created lazily under a class lock.
 */
package com.altetec.dialer.callsplash.colorphone.ads;

import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.util.ConfigReader;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Fb 流量调控模块
 */
public class RegulateConfig {
    private static RegulateConfig instance;

    private RegulateConfig() {

    }

    /**
     * Returns false when the page has no Facebook id. Otherwise it is true when the priority list
     * is empty or starts with "facebook".
     */
    private boolean isFacebookFirst(int pageId) {
        String facebookId = AdUnitIds.getInstance().getFacebookId(pageId);
        if (TextUtils.isEmpty(facebookId)) {
            return false;
        }

        List<String> loadType = AdPriorityManager.getInstance().getAdPriority(facebookId);
        return loadType.isEmpty() || StringUtils.equalsWithoutNull(loadType.get(0), "facebook");
    }

    /**
     * Keys take the form prefix plus position name, for example "REG_ENABLE_" followed by
     * positionNames.get(pageId); the interval and count keys use "REG_INTERVAL_" and "REG_COUNT_".
     */
    private final String getEnableKey(int pageId) {
        return "REG_ENABLE_" + AdUnitIds.getInstance().positionNames.get(pageId);
    }

    private final String getIntervalKey(int pageId) {
        return "REG_INTERVAL_" + AdUnitIds.getInstance().positionNames.get(pageId);
    }

    private final String getCountKey(int pageId) {
        return "REG_COUNT_" + AdUnitIds.getInstance().positionNames.get(pageId);
    }

    private boolean readEnableFlag(int pageId) {
        boolean regulateEnable = false;
        // Any exception, such as an unparsable config string, leaves the flag false.
        try {
            String jsonConfig = ServerConfig.getInstance().adRegulateConfig();
            JSONObject jsonObj = new JSONObject(jsonConfig);
            regulateEnable = ConfigReader.getLionBoolean(jsonObj, getEnableKey(pageId), false);
        } catch (Exception ignored) {
        }
        return regulateEnable;
    }

    public static RegulateConfig getInstance() {
        synchronized (RegulateConfig.class) {
            if (instance == null) {
                instance = new RegulateConfig();
            }
        }
        return instance;
    }

    /**
     * Both checks always run, and both must pass; an enabled flag does nothing for a page whose
     * first priority is not Facebook.
     */
    public boolean needRegulate(int pageId) {
        boolean isFacebookFirst = isFacebookFirst(pageId);
        boolean enable = readEnableFlag(pageId);
        return isFacebookFirst && enable;
    }

    /**
     * mseconds
     */
    public final long regulateInterval(int pageId) {
        // Defaults to two minutes, 120,000 ms, both before parsing and as the value used when the
        // key is absent.
        long interval = 2 * 60 * 1000;
        try {
            String jsonConfig = ServerConfig.getInstance().adRegulateConfig();
            JSONObject jsonObj = new JSONObject(jsonConfig);
            interval = ConfigReader.getLong(jsonObj, getIntervalKey(pageId), 2 * 60 * 1000L);
        } catch (Exception ignored) {
        }
        return interval;
    }

    /**
     * Defaults to 3 when the config cannot be parsed or has no count key for the page.
     */
    public final int regulateCount(int pageId) {
        int count = 3;
        try {
            String jsonConfig = ServerConfig.getInstance().adRegulateConfig();
            JSONObject jsonObj = new JSONObject(jsonConfig);
            count = ConfigReader.getInt(jsonObj, getCountKey(pageId), 3);
        } catch (Exception ignored) {
        }
        return count;
    }
}
