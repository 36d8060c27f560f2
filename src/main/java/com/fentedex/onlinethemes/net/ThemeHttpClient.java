/*
 * Builds signed form POST requests to the theme server and sends them asynchronously with OkHttp.
 * initHttpConfig has to run first, because it fills the static language, channel and test settings
 * that every request reads. requestThemeByTag starts from buildCommonParams, a JSON object of
 * device and app details. It adds the action and tag, then signs the JSON text with md5. post
 * sends that JSON and the signature as two form fields and hands the reply to the caller's
 * Callback on OkHttp's own thread.
 */
package com.fentedex.onlinethemes.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeHttpClient {

    /**
     * These four fields are written by initHttpConfig and read by buildCommonParams on every
     * request; until that call they hold null and false.
     */
    static String language;
    static String channel;
    static String subChannel;
    static boolean testMode;


    private static Call post(String url, Map<String, Object> params, Callback callback) {
        // Each call builds a new client, with 30-second connect and read timeouts.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .build();

        FormBody.Builder builder=new FormBody.Builder();
        for (String key: params.keySet()) {
            // Every value must be non-null, and its toString() becomes the form value; for a
            // JSONObject that is its JSON text.
            builder.add(key, params.get(key).toString());
        }

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        Call call = okClient.newCall(request);
        // enqueue returns at once, and OkHttp invokes the callback later on a background thread.
        call.enqueue(callback);
        return call;
    }

    private static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    private static String md5(String s) {
        byte[] hash;
        try {
            // getBytes() uses the platform default charset, so the same text must encode the same
            // way wherever the signature is checked.
            hash = MessageDigest.getInstance("MD5").digest(s.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff" rather than
            // a sign-extended int.
            String hstring = Integer.toHexString(0xFF & b);
            if (hstring.length() == 1) {
                // Single-digit values get a leading zero: byte 0x0A gives "a", which is written as
                // "0a", so the digest is always 32 hex characters.
                hex.append(0);
            }
            hex.append(hstring);
        }

        return hex.toString();
    }

    private static JSONObject buildCommonParams(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", language);
            jsonObject.put("cid", getClientId(context));
            jsonObject.put("aid", getAndroidId(context));
            jsonObject.put("timezone", getTimeZoneId());
            jsonObject.put("ver", getVersionCode(context));
            jsonObject.put("pkg_name", context.getApplicationInfo().packageName);
            jsonObject.put("os_ver", Build.VERSION.SDK_INT);
            jsonObject.put("model_code", Build.MODEL);
            jsonObject.put("ch", channel);
            jsonObject.put("sub_ch", subChannel);
            if(testMode){
                jsonObject.put("test", 1);
            }
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    private static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Any failure reading the ID sends an empty string instead of aborting the request.
            androidId = "";
        }
        return androidId;
    }

    private static String getVersionCode(Context context) {
        // The version code as a string, or null if the package is not found.
        int versionCode = 0;
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            // A version code of 42 becomes the string "42".
            versionName = "" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    private static int getClientId(Context context) {
        int cid;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 when the key is absent; a null metaData bundle throws and is
            // also mapped to 0 below.
            cid = info.metaData.getInt("FenteDexClientID");
        } catch (Exception e) {
            cid = 0;
        }
        return cid;
    }

    public static void initHttpConfig(String languageCode, String channelCode, String subChannelCode, boolean isTest){
        language = languageCode;
        channel = channelCode;
        subChannel = subChannelCode;
        testMode = isTest;
    }



    /**
     * The signature is computed over the exact JSON text that post sends as "data", so the JSON
     * must not change after signing.
     */
    public static void requestThemeByTag(Context context, String url, int tag, Callback callback){
        JSONObject data = buildCommonParams(context);

        try {
            // The action is fixed, and the tag goes as its decimal string, so ThemeTag.HOT (2) is
            // sent as "2".
            data.put("action", "get_show_type");
            data.put("type", ""+tag);
        } catch (JSONException e) {
        }

        Map<String, Object> params = new HashMap<>();
        // The JSONObject itself is stored, and post turns it into the same text that the signature
        // below is computed over.
        params.put("data", data);
        // Request signature: MD5 of salt plus the JSON payload
        params.put("sig", md5("YOUR_SIGNATURE_SALT" + data.toString()));
        // The returned Call is discarded, so this request cannot be cancelled from here.
        post(url, params, callback);
    }


}
