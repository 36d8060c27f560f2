/*
 * A process-wide singleton holds three pieces of shared state under its own monitor: the general
 * listeners, at most one listener per url, and the set of urls in flight. downloadFile registers
 * the caller's listener and answers at once if the target file already exists. Otherwise it starts
 * one asynchronous OkHttp request per url, whose callback streams the body to the temp file
 * through saveBody, swaps it into place and records the theme in ThemeStorage. Every outcome goes
 * through notifyProgress, notifySuccess or notifyFailed, which post to the main thread and fetch
 * listeners there through listenersFor. Success and failure also remove the url's listener.
 */
package com.fentedex.onlinethemes.download;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.net.UiThread;
import com.fentedex.onlinethemes.sync.ThemeStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads theme media files into the theme storage dir. The body is written to
 * "<name>.temp" and renamed to "<name>" once complete. Listener callbacks run on the main thread:
 * the listener given with the url and every general listener.
 */
public class ThemeDownloadManager {

    private static ThemeDownloadManager instance;

    private final List<ThemeDownloadListener> generalListeners = new ArrayList<>();
    private final Map<String, ThemeDownloadListener> urlListeners = new HashMap<>();
    /** Urls whose download is running; a second request for one only joins it. */
    private final Set<String> downloading = new HashSet<>();

    /**
     * One client is shared by all downloads; the timeouts limit connecting and each single read,
     * not the whole transfer.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ThemeDownloadManager() {
    }

    public static ThemeDownloadManager getInstance() {
        // Creation is locked on the class, so concurrent first calls build only one instance.
        synchronized (ThemeDownloadManager.class) {
            if (instance == null) {
                instance = new ThemeDownloadManager();
            }
        }
        return instance;
    }

    public synchronized void addGeneralListener(ThemeDownloadListener listener) {
        if (listener != null && !generalListeners.contains(listener)) {
            generalListeners.add(listener);
        }
    }

    public synchronized void removeGeneralListener(ThemeDownloadListener listener) {
        generalListeners.remove(listener);
    }

    /**
     * Drops the url's listener without cancelling the download; the general listeners are still
     * told.
     */
    public synchronized void unregisterListener(String url) {
        urlListeners.remove(url);
    }

    public void downloadFile(Context context, final String url, ThemeDownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The callback keeps this context for ThemeStorage after the response arrives, so the
        // application context is used whenever there is one.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (this) {
            if (listener != null) {
                // A later call for the same url replaces the earlier listener, so only the most
                // recent caller of a running download is told about it.
                urlListeners.put(url, listener);
            }
        }

        String dir = ThemeFileApi.getThemeStorageDir(appContext);
        if (TextUtils.isEmpty(dir)) {
            notifyFailed(url);
            return;
        }
        // The file name is the url's last path segment: for a url ending in "/a/b.mp4" it is
        // "b.mp4", and with no slash it is the whole url.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final File file = new File(dir, fileName);
        final File tempFile = new File(dir, fileName + ThemeFileApi.TEMP_FILE_SUFFIX);

        // Only the final name counts as done, with no network use; a leftover temp file does not.
        if (file.exists()) {
            notifySuccess(url, file);
            return;
        }

        // The check and the add share one lock, so two callers cannot both start the request; the
        // second returns and hears the result through the listener map.
        synchronized (this) {
            if (downloading.contains(url)) {
                return;
            }
            downloading.add(url);
        }

        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url; the url
            // then leaves the in-flight set so that a later call can try again.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            synchronized (this) {
                downloading.remove(url);
            }
            notifyFailed(url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                synchronized (ThemeDownloadManager.this) {
                    downloading.remove(url);
                }
                notifyFailed(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Short-circuit order matters: the body is written only on an HTTP 2xx, an old
                // file is deleted only after a full write, and the rename runs last; any false
                // step makes ok false.
                boolean ok = response.isSuccessful() && saveBody(url, response.body(), tempFile)
                        && (!file.exists() || file.delete()) && tempFile.renameTo(file);
                // Closing the response releases its connection whatever the outcome.
                response.close();
                // The url leaves the in-flight set before any notification is posted, so a
                // listener that calls downloadFile again is not ignored.
                synchronized (ThemeDownloadManager.this) {
                    downloading.remove(url);
                }
                if (ok) {
                    ThemeStorage.markDownloadedTheme(appContext, url);
                    notifySuccess(url, file);
                } else {
                    // Removes a partial or unrenamed temp file, so no incomplete body is left
                    // behind.
                    tempFile.delete();
                    notifyFailed(url);
                }
            }
        });
    }

    private boolean saveBody(String url, ResponseBody body, File tempFile) {
        if (body == null) {
            return false;
        }
        // contentLength is -1 when the server sends no length, and progress is then never
        // reported.
        long total = body.contentLength();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the storage dir if it is missing, because FileOutputStream fails when the
            // parent does not exist.
            File parent = tempFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = body.byteStream();
            out = new FileOutputStream(tempFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Whole percent, reported only when it changes: 409,600 of 1,000,000 bytes
                    // gives 40, and later reads that still give 40 post nothing.
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        // Clamped because a server may send more bytes than its declared length.
                        notifyProgress(url, Math.min(progress, 100));
                    }
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized List<ThemeDownloadListener> listenersFor(String url, boolean finished) {
        List<ThemeDownloadListener> list = new ArrayList<>();
        // For success or failure the url's listener is removed as it is read, so it is told only
        // once; for progress it stays registered.
        ThemeDownloadListener listener = finished ? urlListeners.remove(url) : urlListeners.get(url);
        if (listener != null) {
            list.add(listener);
        }
        // A new list is returned, so listeners can add or remove themselves while being notified.
        list.addAll(generalListeners);
        return list;
    }

    private void notifyProgress(final String url, final int progress) {
        // Each progress step posts its own Runnable, and listeners are looked up when it runs, not
        // when it is posted.
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ThemeDownloadListener l : listenersFor(url, false)) {
                    l.onDownloading(url, progress);
                }
            }
        });
    }

    private void notifySuccess(final String url, final File file) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ThemeDownloadListener l : listenersFor(url, true)) {
                    l.onDownloadSuccess(url, file);
                }
            }
        });
    }

    private void notifyFailed(final String url) {
        UiThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ThemeDownloadListener l : listenersFor(url, true)) {
                    l.onDownloadFailed(url);
                }
            }
        });
    }
}
