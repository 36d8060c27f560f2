/*
 * Persists theme lists in SharedPreferences as Gson JSON. Each tag has its own preferences file,
 * named by appending the tag number (tag 2 uses "ThemeSyncManager-syncedThemes2"). That file holds
 * the synced list under "json" and its sync time under "date". One separate file holds the list of
 * downloaded themes. ThemeFetcher reads the sync time and list to decide on caching, and writes
 * them back with markSyncedThemes.
 */
package com.fentedex.onlinethemes.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeStorage {
    public static List<OnlineTheme> getDownloadedThemeList(Context context) {
        List<OnlineTheme> downloadedThemeList;
        String json = context.getSharedPreferences("ThemeSyncManager-downloadedThemes", Context.MODE_PRIVATE).getString("json", "");
        // A missing entry yields a new empty list, so callers never get null.
        if (TextUtils.isEmpty(json)) {
            downloadedThemeList = new ArrayList<>();
        } else {
            downloadedThemeList = new Gson().fromJson(json, new TypeToken<List<OnlineTheme>>() {
            }.getType());
        }
        return downloadedThemeList;
    }

    /**
     * Searches the HOT, NEW and RECOMMEND lists in that order, returns the first theme whose url
     * matches, or null if none does.
     */
    public static OnlineTheme getSyncedTheme(Context context, String url) {

        List<OnlineTheme> themeList = getSyncedThemeList(context, OnlineTheme.ThemeTag.HOT);
        for (OnlineTheme t : themeList) {
            // TextUtils.equals accepts null, so a null url matches a theme whose url is also null.
            if (TextUtils.equals(url, t.url)) {
                return t;
            }
        }
        themeList = getSyncedThemeList(context, OnlineTheme.ThemeTag.NEW);
        for (OnlineTheme t : themeList) {
            if (TextUtils.equals(url, t.url)) {
                return t;
            }
        }
        themeList = getSyncedThemeList(context, OnlineTheme.ThemeTag.RECOMMEND);
        for (OnlineTheme t : themeList) {
            if (TextUtils.equals(url, t.url)) {
                return t;
            }
        }
        return null;
    }

    public static List<OnlineTheme> getSyncedThemeList(Context context, int tag) {
        List<OnlineTheme> themeList;
        String json = context.getSharedPreferences("ThemeSyncManager-syncedThemes" + tag, Context.MODE_PRIVATE).getString("json", "");
        if (TextUtils.isEmpty(json)) {
            themeList = new ArrayList<>();
        } else {
            themeList = new Gson().fromJson(json, new TypeToken<List<OnlineTheme>>() {
            }.getType());
        }

        return themeList;
    }

    public static long getThemeSyncTime(Context context, int tag) {
        // Returns -1 when this tag has never been synced.
        return context.getSharedPreferences("ThemeSyncManager-syncedThemes" + tag, Context.MODE_PRIVATE).getLong("date", -1);
    }

    public static void markDownloadedTheme(Context context, OnlineTheme theme) {
        List<OnlineTheme> downloadedThemeList = getDownloadedThemeList(context);
        // contains compares by id, so a theme whose id is already stored causes no write.
        if (!downloadedThemeList.contains(theme)) {
            downloadedThemeList.add(theme);
            String json = new Gson().toJson(downloadedThemeList);
            // apply() saves asynchronously, but later reads of the same preferences in this
            // process already see the new value.
            context.getSharedPreferences("ThemeSyncManager-downloadedThemes", Context.MODE_PRIVATE).edit().putString("json", json).apply();
        }
    }

    public static void markDownloadedTheme(Context context, String url) {
        // Only a theme present in one of the synced tag lists can be marked by URL; any other URL
        // is ignored.
        OnlineTheme theme = getSyncedTheme(context, url);
        if (theme != null) {
            markDownloadedTheme(context, theme);
        }
    }

    public static void markSyncedThemes(Context context, List<OnlineTheme> themes, int tag) {
        String json = new Gson().toJson(themes);
        // The list and the time are written in one edit, so they are updated together.
        context.getSharedPreferences("ThemeSyncManager-syncedThemes" + tag, Context.MODE_PRIVATE).edit().putString("json", json).putLong("date", System.currentTimeMillis()).apply();
    }
}
