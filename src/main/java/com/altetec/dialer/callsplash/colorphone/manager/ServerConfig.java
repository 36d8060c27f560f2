/*
 * Holds remote settings with built-in defaults until a config is applied. These cover ad switches
 * and timings, splash and keep-splash settings, caller ID and job scheduler flags, and raw JSON
 * strings for ad id, regulation and clickable config. On creation it applies the JSON cached in
 * preferences, or, if none is cached, requests a fresh one when four hours have passed since the
 * last successful fetch. A fetched response is applied, cached and timestamped only when the
 * request reports no error. Each complete apply posts a ServerConfigAppliedEvent so other
 * components can reread values. Scalar values sit in atomics, so a background apply and reads from
 * other threads each see whole values.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.bean.ServerConfigAppliedEvent;
import com.altetec.dialer.callsplash.colorphone.util.ConfigReader;
import com.altetec.dialer.callsplash.colorphone.util.ConfigUpdateRequester;
import com.altetec.dialer.callsplash.colorphone.util.ConfigUpdateRequester.ConfigUpdateCallback;
import com.altetec.dialer.callsplash.colorphone.util.DeviceUtils;
import com.altetec.dialer.callsplash.colorphone.util.SyncTimeUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ServerConfig {

    private static ServerConfig instance = null;
    /**
     * 4*60*60*1000 = 14,400,000 ms, the minimum gap between network fetches.
     */
    private long updateIntervalMs = 4*60*60*1000L;

    /**
     * These initial values hold until applyConfig sets them. For example, 120*1000 = 120,000 ms,
     * two minutes.
     */
    private AtomicLong commonAdRefreshIntervalMs = new AtomicLong(120*1000);

    private AtomicBoolean adxEnabled = new AtomicBoolean(false);

    private AtomicBoolean smartLockBigImgClickableForAdx = new AtomicBoolean(false);

    private AtomicBoolean splashAdEnabled = new AtomicBoolean(true);

    private AtomicBoolean previewInterstitialEnabled = new AtomicBoolean(true);

    private AtomicBoolean themeResultFacebookWholeClickable = new AtomicBoolean(true);

    private AtomicBoolean accessDataUploadEnabled = new AtomicBoolean(true);

    private AtomicBoolean callEndAdEnabled = new AtomicBoolean(false);

    private AtomicBoolean keepSplashEnabled = new AtomicBoolean(false);

    private AtomicInteger keepSplashCountPerDay = new AtomicInteger(1);

    private AtomicBoolean mergeMainLogBannerAd = new AtomicBoolean(false);

    private AtomicBoolean mergeMainContactBannerAd = new AtomicBoolean(false);

    private AtomicLong splashCloseShowDelayMs = new AtomicLong(0);

    /**
     * These three strings stay null until a config is applied. An applied config without the key
     * sets them to "{}".
     */
    private String adIdConfigJson;
    private String adRegulateConfigJson;
    private String adClickableConfigJson;
    private AtomicBoolean facebookWholeClickable = new AtomicBoolean(false);

    /**
     * 6*1000 = 6000 ms.
     */
    private AtomicLong splashAdShowTimeMs = new AtomicLong(6*1000L);

    private AtomicBoolean callerIdEnabled = new AtomicBoolean(false);

    private AtomicBoolean forceMainThemeAdFb = new AtomicBoolean(true);

    private AtomicBoolean jobSchedulerEnabled = new AtomicBoolean(false);

    /**
     * Double-checked creation. The first call also loads the cached config or starts a fetch.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    private ServerConfig() {
        loadLocalConfig();
    }

    private void loadLocalConfig() {
        String localData = PreferenceHelper.getString("SERVER_CONFIG_LOCAL_DATA", "");
        // When a cache exists no fetch happens here. A network refresh then comes only through
        // tryRefreshServerConfig.
        if (TextUtils.isEmpty(localData)) {
            fetchServerConfigIfDue();
        } else {
            applyConfig(localData, true);
        }
    }

    private void fetchServerConfigIfDue() {
        // A missing timestamp reads as 0, so a device that never fetched is always due.
        Long lastTime = PreferenceHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0);
        if (System.currentTimeMillis() - lastTime >= updateIntervalMs) {
            // The request is started inside a TaskScheduler task, not on the caller's thread.
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    ConfigUpdateRequester.sendUpdateRequestPost(new ConfigUpdateCallback() {
                        @Override
                        public void onDataUpdated(boolean error, String data) {
                            // On error the values, the cache and the timestamp all stay as they
                            // were, so the next call is due again at once.
                            if (!error) {
                                applyConfig(data, false);
                                //记录检查更新时间
                                PreferenceHelper.setLong("CONFIG_UPDATE_LAST_TIME", System.currentTimeMillis());
                                PreferenceHelper.setString("SERVER_CONFIG_LOCAL_DATA", data);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Expects an object with a status object and a data member. status.millisecond feeds the time
     * sync. status.encrypt equal to 1 means data is a string passed through DeviceUtils.decrypt
     * before parsing; any other value means data is read as a JSON object.
     */
    private void applyConfig(String data, boolean local) {
        try {
            JSONObject jo = new JSONObject(data);

            JSONObject status = jo.getJSONObject("status");
            long timestamp = ConfigReader.getLong(status, "millisecond", 0);
            // The time sync runs before data is decoded, so it still takes effect if decoding data
            // fails.
            SyncTimeUtil.updateTime(timestamp);

            int encryptState = ConfigReader.getInt(status, "encrypt", 0);
            JSONObject dataObject;
            if (encryptState == 1) {
                String string = jo.getString("data");
                dataObject = new JSONObject(DeviceUtils.decrypt(string));
            } else {
                dataObject = jo.getJSONObject("data");
            }

            // Each scalar key falls back to the same default as its field initializer, so a key
            // missing from a new config resets the value rather than keeping the earlier one.
            commonAdRefreshIntervalMs
                    .set(ConfigReader.getLong(dataObject, "common_ad_refresh_interval", 120 * 1000));
            adxEnabled
                    .set(ConfigReader.getLionBoolean(dataObject, "enable_adx", false));
            smartLockBigImgClickableForAdx.set(ConfigReader.getLionBoolean(dataObject,
                    "smart_lock_big_img_clickable_for_adx", false));
            // This is an integer flag that enables the feature only when it is exactly 1; for
            // example, 0 or 2 turns it off.
            splashAdEnabled
                    .set(ConfigReader.getInt(dataObject, "splash_page_advertisement", 1) == 1);
            previewInterstitialEnabled.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_preview_interstitial", true));
            themeResultFacebookWholeClickable.set(ConfigReader.getLionBoolean(dataObject,
                    "theme_result_facebook_whole_clickable", true));

            accessDataUploadEnabled.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_access_data_upload", true));

            callEndAdEnabled.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_call_end_ad", false));

            keepSplashEnabled.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_keep_splash", false));

            keepSplashCountPerDay.set(ConfigReader.getInt(dataObject,
                    "keep_splash_count_per_day", 1));

            mergeMainLogBannerAd.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_merge_main_log_banner_ad", false));

            mergeMainContactBannerAd.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_merge_main_contact_banner_ad", false));

            splashCloseShowDelayMs.set(ConfigReader.getLong(dataObject,
                    "splash_close_show_delay", 0));

            adIdConfigJson = ConfigReader.getString(dataObject, "ad_id_config", "{}");

            facebookWholeClickable
                    .set(ConfigReader.getLionBoolean(dataObject, "enable_facebook_whole_clickable", false));

            adRegulateConfigJson = ConfigReader.getString(dataObject, "ad_regulate_config", "{}");

            adClickableConfigJson = ConfigReader.getString(dataObject, "ad_clickable_config", "{}");

            splashAdShowTimeMs.set(ConfigReader.getLong(dataObject,
                    "splash_ad_show_time", 6*1000L));

            callerIdEnabled.set(ConfigReader
                    .getLionBoolean(dataObject, "enable_caller_id", false));

            forceMainThemeAdFb.set(ConfigReader
                    .getLionBoolean(dataObject, "force_main_theme_ad_fb", true));

            jobSchedulerEnabled.set(ConfigReader.getLionBoolean(dataObject,
                    "enable_job_scheduler", false));

            // Posted only after every field is set. A JSONException anywhere above skips the
            // remaining fields and the event, while fields already set keep their new values.
            EventBus.getDefault().post(new ServerConfigAppliedEvent());
        } catch (JSONException e) {

        }
    }

    /**
     * Fetches only when the interval has passed, and never reapplies the cache.
     */
    public void tryRefreshServerConfig() {
        fetchServerConfigIfDue();
    }


    public long getCommonAdRefreshInterval() {
        return commonAdRefreshIntervalMs.get();
    }


    public boolean isAdxEnable() {
        return adxEnabled.get();
    }

    public boolean isSmartLockBigImgClickableForAdx() {
        return smartLockBigImgClickableForAdx.get();
    }

    public boolean isSplashAdEnable() {
        return splashAdEnabled.get();
    }

    public long splashCloseShowDelay() {
        return splashCloseShowDelayMs.get();
    }

    public boolean enableKeepSplash() {
        return keepSplashEnabled.get();
    }

    public int keepSplashCountPerDay() {
        return keepSplashCountPerDay.get();
    }

    /**
     * Returns null before any config has been applied, or "{}" when the applied data lacked the
     * key.
     */
    public String adIdConfig() {
        return adIdConfigJson;
    }

    public String adRegulateConfig() {
        return adRegulateConfigJson;
    }

    public String adClickableConfig() {
        return adClickableConfigJson;
    }

    public boolean enableCallEndAd() {
        return callEndAdEnabled.get();
    }

    public long splashAdShowTime() {
        return splashAdShowTimeMs.get();
    }

    public boolean enableCallerId() {
        return callerIdEnabled.get();
    }

    public boolean forceMainThemeAdFb() {
        return forceMainThemeAdFb.get();
    }

    public boolean enableJobScheduler() {
        return jobSchedulerEnabled.get();
    }
}
