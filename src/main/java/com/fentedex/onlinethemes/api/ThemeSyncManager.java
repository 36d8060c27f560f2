package com.fentedex.onlinethemes.api;

import android.content.Context;

import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.net.ThemeHttpClient;
import com.fentedex.onlinethemes.sync.ThemeFetcher;
import com.fentedex.onlinethemes.sync.ThemeStorage;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Must have init called before getThemesByTag, since mContext is null until then.
 */
public class ThemeSyncManager {

    private WeakReference<Context> mContext;
    private static ThemeSyncManager sInstance;

    /**
     * Stored in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, i.e. two hours; init overwrites it
     * for all callers.
     */
    public static long EXPIRE_TIME = 2 * 60 * 60 * 1000; // 2小时

    private ThemeSyncManager() {

    }

    public static List<OnlineTheme> getDownloadedThemeList(Context context) {
        return ThemeStorage.getDownloadedThemeList(context);
    }

    public static ThemeSyncManager getInstance() {
        // Locks on every call, so only one instance is ever created across threads.
        synchronized (ThemeSyncManager.class) {
            if (sInstance == null) {
                sInstance = new ThemeSyncManager();
            }
        }

        return sInstance;
    }

    public static List<OnlineTheme> getSyncedThemeList(Context context,
            int themeType) {
        return ThemeStorage.getSyncedThemeList(context, themeType);
    }

    public static void markDownloadedTheme(Context context, OnlineTheme theme) {
        ThemeStorage.markDownloadedTheme(context, theme);
    }

    /**
     * Get themes by the type of the tag of them.
     * 
     * @param tag
     * @param callback
     */
    public void getThemesByTag(int tag, ThemeSyncCallback callback) {
        // The context is weakly held; once it is collected, null is passed on to ThemeFetcher.
        ThemeFetcher.getThemeByTag(mContext.get(), tag, callback);
    }

    /**
     * init theme sync manager.
     * 
     * @param context
     * @param channel
     * @param subChannel
     * @param language
     * @param expireTime
     *            the expire time of cached theme archive.
     * @param debug
     *            debug mode flag for the http config.
     */
    public void init(Context context, String channel, String subChannel,
            String language, long expireTime, boolean debug) {
        EXPIRE_TIME = expireTime;
        // A weak reference so the manager does not keep the passed context alive.
        mContext = new WeakReference<Context>(context);
        ThemeHttpClient.initHttpConfig(language, channel, subChannel, debug);
    }
}
