/*
 * Receives the outcome of a download keyed by its URL: the saved file, progress updates, or
 * failure.
 */
package com.fentedex.onlinethemes.callback;

import java.io.File;

public interface ThemeDownloadListener {


    void onDownloadSuccess(String url, File file);

    void onDownloading(String url, int progress);

    void onDownloadFailed(String url);
}
