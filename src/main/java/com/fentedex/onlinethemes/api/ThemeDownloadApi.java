package com.fentedex.onlinethemes.api;

import android.content.Context;

import com.fentedex.onlinethemes.download.ThemeDownloadManager;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;

/**
 * Static facade over the ThemeDownloadManager singleton; every method forwards to getInstance(),
 * so state lives in that one manager.
 */
public class ThemeDownloadApi {

    /**
     * Add a general listener for all downloads.
     * 
     * @param listener
     *            監聽器
     */
    public static void addGeneralListener(ThemeDownloadListener listener) {
        ThemeDownloadManager.getInstance().addGeneralListener(listener);
    }

    /**
     * Download the theme file at this url.
     * 
     * @param context
     *            上下文
     * @param url
     *            下載主題的url
     */
    public static void downloadFile(Context context, String url, ThemeDownloadListener listener) {
        // The listener is passed with this url; unregisterListener(url) takes only the url.
        ThemeDownloadManager.getInstance().downloadFile(context, url, listener);
    }

    /**
     * Unregister this general Listener.
     * 
     * @param listener
     *            監聽器
     */
    public static void removeGeneralListener(ThemeDownloadListener listener) {
        ThemeDownloadManager.getInstance().removeGeneralListener(listener);
    }

    /**
     * Unregister this url listener.
     * 
     * @param url
     */
    public static void unregisterListener(String url) {
        ThemeDownloadManager.getInstance().unregisterListener(url);
    }

}
