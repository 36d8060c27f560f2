package com.altetec.dialer.callsplash.colorphone.report.post;

import android.content.Context;
import android.provider.Settings;

import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One daily stat post to the stats server. After the delay it sends the stat as signed JSON
 * ("data", "sig"); on a 2xx reply it stores today's day of the year under dayKey(), where
 * RetentionReporter checks it, so one report goes out a day. The callback gets the outcome;
 * the caller retries by calling startDelay again.
 */
public abstract class PostTask {

    private static final String STATS_URL = "http://stats.example/api.php";

    public interface Callback {
        void postFinish(boolean success);
    }

    private Callback callback;

    private final Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            post();
        }
    };

    /** The "type" the stats server files the post under. */
    protected abstract String statType();

    /** The preference holding the day of the last successful post. */
    protected abstract String dayKey();

    public PostTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Each call schedules one more run of the same runnable; nothing here cancels a pending one.
     */
    public void startDelay(long delayMs) {
        TaskScheduler.schedule(delayMs, postRunnable);
    }

    private void post() {
        try {
            JSONObject stat = buildStat();
            Map<String, Object> params = new HashMap<>();
            params.put("data", stat.toString());
            // The signature is made from the same object whose text goes in "data", so the two
            // always match.
            params.put("sig", ServerRequests.signatureForStat(stat));
            ServerRequests.makeLionHttpRequest(ServerRequests.serverUrl(STATS_URL), params, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only the status is used. It is read before close, and the body is never
                    // read.
                    boolean success = response.isSuccessful();
                    response.close();
                    if (success) {
                        // Stored only on success, so after a failed post the key keeps the
                        // previous day.
                        PreferenceHelper.setInt(dayKey(), DateHelper.getTodayDayInYear());
                    }
                    finish(success);
                }
            });
        } catch (Exception e) {
            // An error while building or signing is reported as a failure instead of escaping the
            // scheduled runnable.
            finish(false);
        }
    }

    private JSONObject buildStat() throws Exception {
        Context context = ApplicationEx.getInstance();
        JSONObject object = new JSONObject();
        // ANDROID_ID may be null. JSONObject.put with a null value removes the key, so "aid" can
        // be missing.
        object.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        object.put("type", statType());
        object.put("client", 39);
        object.put("ch", InstallInfo.getChannel());
        object.put("sub_ch", InstallInfo.getSubChannel());
        object.put("ver", InstallInfo.getVersionCode(context));
        object.put("install_time", InstallInfo.getFirstInstallTime());
        // The same value that a successful post stores under dayKey().
        object.put("day", DateHelper.getTodayDayInYear());
        object.put("model", ScreenUtils.getDeviceModel());
        object.put("osver", ScreenUtils.getOSVersion());
        return object;
    }

    private void finish(boolean success) {
        // With no callback set, the outcome is dropped.
        if (callback != null) {
            callback.postFinish(success);
        }
    }
}
