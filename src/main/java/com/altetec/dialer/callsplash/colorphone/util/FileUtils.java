package com.altetec.dialer.callsplash.colorphone.util;

import android.content.Context;
import android.os.Environment;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

import java.io.File;

public class FileUtils {

    /**
     * The app's external files folder of that type; the internal files folder when no external
     * storage is mounted.
     */
    public static String getExternalFilesDirectoryPath(String type) {
        Context context = ApplicationEx.getInstance();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            // Used when there is no external folder; mkdirs below creates it under internal
            // storage.
            dir = new File(context.getFilesDir(), type);
        }
        // The result is ignored. Whether the folder already exists or creating it fails, the path
        // is still returned.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
