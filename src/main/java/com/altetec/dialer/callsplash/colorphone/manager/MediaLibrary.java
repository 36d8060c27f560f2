/*
 * Scans MediaStore for JPEG and PNG images and for MP4 and FLV videos. It keeps only rows whose
 * size is non-zero, whose path lies under the external storage path, and whose file still exists,
 * and returns them as one list, newest first. getTotalData runs the image query, then the video
 * query, puts the videos ahead of the images and sorts by date_added. Each video also gets its
 * length by opening the file with a MediaPlayer, so the call blocks while every file is prepared.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.bean.MediaItem;
import com.altetec.dialer.callsplash.colorphone.util.FileUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists JPEG/PNG images and MP4/FLV videos on external storage as MediaItem items, type 10
 * for images and 9 for videos.
 */
public class MediaLibrary {
    public static MediaLibrary instance;
    /**
     * Application context, so the singleton holds no activity.
     */
    private Context context = ApplicationEx.getInstance();
    /**
     * Read once at construction. If it is empty, both queries return nothing, because every row
     * fails the prefix test.
     */
    private final String storagePath = FileUtils.getExternalStorageDirectoryPath();

    private MediaLibrary() {
    }

    private long getDurationSeconds(String path) {
        // Returns whole seconds by integer division; for example, 2999 ms gives 2. A failed
        // prepare is only logged, and if getDuration then throws, 0 is returned.
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            Logger.error(e);
        }
        try {
            duration = player.getDuration() / 1000;
        } catch (Exception e2) {
            Logger.error(e2);
        }
        player.release();
        return duration;
    }

    private List<MediaItem> queryImages() {
        List<MediaItem> mediaInfoList = new ArrayList();
        Cursor cursor = null;
        ContentResolver resolver = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        try {
            // The projection is null, so every column is read. Rows arrive ordered by bucket name,
            // but getTotalData sorts them again.
            cursor = resolver.query(uri, null, "mime_type=? or mime_type=?", selectionArgs, "bucket_display_name");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem mediaInfo = new MediaItem(10);
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String size = cursor.getString(cursor.getColumnIndex("_size"));
                    long date = cursor.getLong(cursor.getColumnIndex("date_added"));
                    // Skips rows with an empty path, an empty or "0" size, or a path that does not
                    // start with storagePath.
                    if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(size) || size.equals("0") || TextUtils.isEmpty(this.storagePath) || !path.startsWith(this.storagePath))) {
                        File file = new File(path);
                        if (file.exists()) {
                            // title holds a file: URI built from the path and path holds the raw
                            // path; enabled starts false.
                            mediaInfo.title = file.toURI().toString();
                            mediaInfo.path = path;
                            mediaInfo.enabled = false;
                            mediaInfo.date = date;
                            mediaInfoList.add(mediaInfo);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return mediaInfoList;
    }

    private List<MediaItem> sortByDate(List<MediaItem> list) {
        // An ascending sort followed by a reverse gives newest first. Collections.sort is stable,
        // so among equal dates the reverse puts images before videos and flips the order each
        // query returned.
        Collections.sort(list, new DateComparator());
        Collections.reverse(list);
        return list;
    }

    private List<MediaItem> queryVideos() {
        List<MediaItem> videoInfoList = new ArrayList();
        Cursor cursor = null;
        ContentResolver resolver = this.context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Only these four columns are fetched, unlike the image query.
        String[] projection = new String[]{"_id", "_data", "_size", "date_added"};
        String[] selectionArgs = new String[]{"video/mp4", "video/x-flv"};
        try {
            cursor = resolver.query(uri, projection, "mime_type=? or mime_type=?", selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem videoInfo = new MediaItem(9);
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String size = cursor.getString(cursor.getColumnIndex("_size"));
                    long date = cursor.getLong(cursor.getColumnIndex("date_added"));
                    // Same filter as in queryImages.
                    if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(size) || size.equals("0") || TextUtils.isEmpty(this.storagePath) || !path.startsWith(this.storagePath))) {
                        File file = new File(path);
                        if (file.exists()) {
                            videoInfo.title = file.toURI().toString();
                            videoInfo.path = path;
                            videoInfo.enabled = false;
                            videoInfo.date = date;
                            // durationSeconds holds the duration in seconds for videos, not a timestamp.
                            // It is found by preparing a MediaPlayer per file, which is slow for
                            // large libraries.
                            videoInfo.durationSeconds = getDurationSeconds(path);
                            videoInfoList.add(videoInfo);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception exception) {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return videoInfoList;
    }

    public static MediaLibrary getInstance() {
        synchronized (MediaLibrary.class) {
            if (instance == null) {
                instance = new MediaLibrary();
            }
        }
        return instance;
    }

    public List<MediaItem> getTotalData() {
        // Example: a video dated 300 and images dated 100 and 500 come back in the order 500, 300,
        // 100.
        List<MediaItem> imageList = queryImages();
        List<MediaItem> videoList = queryVideos();
        List<MediaItem> combinedList = new ArrayList();
        combinedList.addAll(videoList);
        combinedList.addAll(imageList);
        return sortByDate(combinedList);
    }

    class DateComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            // Dates are compared as doubles and the result is 1, -1 or 0; for example, 100 against
            // 200 gives -1, so 100 sorts first before the reverse.
            double self = lhs.date;
            double other = rhs.date;
            return self != other ? self > other ? 1 : -1 : 0;
        }
    }
}
