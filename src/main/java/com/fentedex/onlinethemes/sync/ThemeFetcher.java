/*
 * Loads the theme list for a tag. While the list stored in ThemeStorage is younger than
 * EXPIRE_TIME, it is returned directly; otherwise the server is asked for a new one. Concurrent
 * calls for the same tag share one request: loadingTags marks a request in flight, and later
 * callers join waitingCallbacks. Both maps are guarded by locking loadingTags. On success the
 * server list is merged with the downloaded themes and passed to every callback on the main
 * thread, then stored along with the sync time. On failure every callback gets onLoadThemesFail.
 */
package com.fentedex.onlinethemes.sync;

import android.content.Context;
import android.util.SparseArray;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentedex.onlinethemes.api.ThemeSyncManager;
import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.net.ThemeHttpClient;
import com.fentedex.onlinethemes.net.UiThread;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFetcher {

    // Tags whose request is currently in flight
    static SparseArray<Boolean> loadingTags = new SparseArray<Boolean>() {
        {
            // Only these three tags have an entry, and getThemeByTag unboxes the entry, so the tag
            // has to be one of them.
            put(OnlineTheme.ThemeTag.HOT, false);
            put(OnlineTheme.ThemeTag.NEW, false);
            put(OnlineTheme.ThemeTag.RECOMMEND, false);
        }
    };

    // Callbacks of the calls made for a tag while its request was in flight
    static SparseArray<List<ThemeSyncCallback>> waitingCallbacks = new SparseArray<>();

    /**
     * Clears the tag's loading flag and returns the callbacks that waited for its request.
     */
    private static List<ThemeSyncCallback> endLoading(int tag) {
        // Holding the lock stops a caller from joining after the list is taken. A caller that
        // arrives later finds the flag false and installs a fresh list, so the returned list no
        // longer changes.
        synchronized (loadingTags) {
            loadingTags.put(tag, false);
            return waitingCallbacks.get(tag);
        }
    }

    /**
     * The callback may be null only on the network path; the cached path calls it directly on the
     * caller's thread.
     */
    public static void getThemeByTag(final Context context, final int tag, final ThemeSyncCallback callback) {
        if (context == null) {
            return;
        }
        long lastFetchTime = ThemeStorage.getThemeSyncTime(context, tag);
        // A tag that was never synced has a time of -1, so the difference is huge and the cache
        // always counts as expired.
        boolean isCacheExpired = System.currentTimeMillis() - lastFetchTime > ThemeSyncManager.EXPIRE_TIME;

        if (!isCacheExpired) {
            callback.onLoadThemes(ThemeStorage.getSyncedThemeList(context, tag));
            return;
        }

        // A call for a tag already loading gets the result of the request in flight.
        synchronized (loadingTags) {
            if (loadingTags.get(tag)) {
                if (callback != null) {
                    waitingCallbacks.get(tag).add(callback);
                }
                return;
            }

            // The flag and a fresh waiting list are set inside the same lock as the check, so
            // exactly one caller starts the request.
            loadingTags.put(tag, true);
            waitingCallbacks.put(tag, new ArrayList<ThemeSyncCallback>());
        }

        ThemeHttpClient.requestThemeByTag(context, ServerRequests.serverUrl("https://themes.example/api.php"), tag, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The flag is cleared on the network thread; the failure callbacks are queued to
                // the main thread.
                final List<ThemeSyncCallback> waiting = endLoading(tag);

                // The first caller's callback runs first, then the waiting ones in the order they
                // joined.
                UiThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadThemesFail();
                        }
                        for (ThemeSyncCallback waitingCallback : waiting) {
                            waitingCallback.onLoadThemesFail();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // A non-200 reply, a nonzero status code, bad JSON or a reply without status or a
                // data list ends as a failed request.
                if (HttpURLConnection.HTTP_OK == response.code()) {
                    String s = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject statusObj = jsonObject.getJSONObject("status");
                        // optInt gives 0 when "code" is missing, so a status object without a code
                        // is treated as success.
                        int statusCode = statusObj.optInt("code");
                        if (statusCode == 0) {
                            // getJSONArray throws if "data" is missing or is not an array, which
                            // ends in the failure path.
                            final String json = jsonObject.getJSONArray("data").toString();
                            // The flag is cleared before the cache is written on the main thread.
                            // A call that arrives in between still sees an expired cache and
                            // starts a new request.
                            final List<ThemeSyncCallback> waiting = endLoading(tag);

                            UiThread.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gson parses the list on the main thread inside this
                                    // runnable, not on the network thread.
                                    List<OnlineTheme> themes = new Gson().fromJson(json, new TypeToken<List<OnlineTheme>>() {
                                    }.getType());
                                    List<OnlineTheme> downloadedThemeList = ThemeStorage.getDownloadedThemeList(context);

                                    // Keep already downloaded themes in the list
                                    for (OnlineTheme theme : downloadedThemeList) {
                                        // contains compares by id, so a downloaded theme missing
                                        // from the server list is appended at the end: server [a,
                                        // b] plus downloaded [b, c] gives [a, b, c].
                                        if (!themes.contains(theme)) {
                                            themes.add(theme);
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onLoadThemes(themes);
                                    }
                                    for (ThemeSyncCallback waitingCallback : waiting) {
                                        waitingCallback.onLoadThemes(themes);
                                    }
                                    // The merged list, including downloaded themes, is stored
                                    // after all callbacks run, and the stored time restarts the
                                    // expiry window.
                                    ThemeStorage.markSyncedThemes(context, themes, tag);
                                }
                            });
                            return;
                        }
                    } catch (JSONException ex) {
                    }
                }

                // Every path that did not return above reaches here, and calls onFailure directly
                // on this thread to clear the flag and notify the callbacks.
                onFailure(call, new IOException("no themes in the reply, HTTP " + response.code()));
            }
        });
    }


}
