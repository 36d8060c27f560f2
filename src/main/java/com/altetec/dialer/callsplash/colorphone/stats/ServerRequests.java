/*
 * Builds and sends requests to the app's server. getServerConfigRequestParam assembles a JSON
 * object describing the device, app version, time zone and install channel. The signature methods
 * hash a JSON object's text together with fixed strings. makeLionHttpRequest posts a form
 * asynchronously through OkHttp, and serverUrl lets a system property redirect server URLs.
 */
package com.altetec.dialer.callsplash.colorphone.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequests {

    private static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Returns the package's versionCode as text, or null if the package lookup fails.
     */
    private static String getAppVersion(Context context) {
        PackageManager pMan = context.getPackageManager();
        PackageInfo pkgInfo = null;

        String versionCode = null;

        try {
            pkgInfo = pMan.getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + pkgInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static JSONObject getServerConfigRequestParam() {
        JSONObject paramObj = new JSONObject();

        // ANDROID_ID from Settings.Secure identifies the device in the config request.
        String aid = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String timeZone = getTimeZoneId();
        String version = getAppVersion(ApplicationEx.getInstance());

        // A JSONException stops adding keys and is passed to Logger.error; the object is returned
        // with the keys put before the failure.
        try {
            paramObj.put("aid", aid);
            paramObj.put("userId", "1");
            paramObj.put("ver", version);
            paramObj.put("os_ver", Build.VERSION.SDK_INT);
            paramObj.put("timezone", timeZone);
            paramObj.put("model_code", Build.MODEL);
            paramObj.put("cid", 39); // CID
            paramObj.put("action", "get_config"); // action
            paramObj.put("pkg_name", ApplicationEx.getInstance().getApplicationInfo().packageName);
            paramObj.put("ch", InstallInfo.getChannel());
            paramObj.put("sub_ch", InstallInfo.getSubChannel());
        } catch (JSONException e) {
            Logger.error(e);
        }

        return paramObj;
    }

    /**
     * The one setting for the start and the tests: the system property "colorphone.server" (for
     * example http://127.0.0.1:8080) takes the place of scheme and host in the app's server URLs.
     * Unset, a URL stays as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("colorphone.server");
        // replaceFirst swaps only the leading scheme and host, keeping path and query; a URL
        // without a scheme comes back unchanged.
        return server == null || server.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /**
     * Builds a new client with 30-second connect and read timeouts on every call and form-encodes
     * each parameter with toString, so no value may be null. It then enqueues the POST. The
     * callback runs on an OkHttp worker thread, and the returned Call can be cancelled.
     */
    public static Call makeLionHttpRequest(String url, Map<String, Object> params, Callback callBack) {

        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        for (String key : params.keySet()) {
            bodyBuilder.add(key, params.get(key).toString());
        }

        RequestBody formBody = bodyBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        return call;
    }

    /**
     * The signature is StringUtils.MD5Encode of the object's JSON text followed by a fixed suffix,
     * so the key order in that text changes the result.
     */
    public static String signatureForServerConfig(JSONObject obj) {
        StringBuilder sb = new StringBuilder();
        sb.append(obj.toString());
        sb.append("_REPLACE_WITH_CONFIG_SALT");
        return StringUtils.MD5Encode(sb.toString());
    }

    /**
     * Same scheme as the config signature, but with fixed text on both sides of the JSON.
     */
    public static String signatureForStat(JSONObject obj) {
        StringBuilder sb = new StringBuilder();
        sb.append("REPLACE_WITH_STAT_PREFIX");
        sb.append(obj.toString());
        sb.append("REPLACE_WITH_STAT_SUFFIX");
        return StringUtils.MD5Encode(sb.toString());
    }
}
