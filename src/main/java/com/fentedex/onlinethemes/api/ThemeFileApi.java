/*
 * Works out where a theme file lives in the app's external files storage, using the last path
 * segment of its URL as the file name. getThemeStorageDir picks the directory, and getFileByUrl
 * returns the finished file or else its ".temp" name. themeFileExists treats that ".temp" result
 * as not downloaded.
 */
package com.fentedex.onlinethemes.api;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ThemeFileApi {

    public static final String TEMP_FILE_SUFFIX = ".temp";
    private static final String THEMES_DIR_NEW = "t_log_files";
    private static final String THEMES_DIR_OLD = Environment.DIRECTORY_MOVIES;


    public static File getFileByUrl(Context context, String url) {
        String dir = getThemeStorageDir(context);
        String fileName = getFileNameFromUrl(url);
        File file = null;
        try {
            file = new File(dir, fileName);
            // When the finished file is missing, the ".temp" path is returned whether or not that
            // file exists.
            if (!file.exists())
                file = new File(dir, fileName + TEMP_FILE_SUFFIX);
        } catch (Exception e) {
        }

        return file;
    }

    private static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Get theme source file.
     * 
     * @param context
     * @param url
     * @return
     * @deprecated 已經廢棄，獲取文件路徑請使用getThemeFilePath
     */
    @Deprecated
    public static File getSourceUrlFile(Context context, String url) {
        return getFileByUrl(context, url);
    }

    /**
     * get theme file path
     * 
     * @param context
     * @param url
     *            主題的url
     * @return
     */
    public static String getThemeFilePath(Context context, String url) {
        File file = getFileByUrl(context, url);
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * get theme storage dir
     * 
     * @param context
     * @return
     */
    public static String getThemeStorageDir(Context context) {
        String dir = "";
        try {
            // The older directory wins whenever it exists; the newer one is only a fallback and is
            // created with mkdir.
            File file = context.getExternalFilesDir(THEMES_DIR_OLD);
            if (file == null || !file.exists()) {
                file = context.getExternalFilesDir(THEMES_DIR_NEW);
                if (file != null && !file.exists())
                    file.mkdir();
            }

            // If both lookups return null, the exception is caught and the empty string is
            // returned.
            dir = file.getAbsolutePath();
        } catch (Exception e) {
        }

        return dir;
    }
    
    /**
     * check if theme file exists or not
     * @param context
     * @param url
     *           
     * @return
     */
    public static boolean themeFileExists(Context context, String url){
        String path = getThemeFilePath(context, url);
        // An empty path means the directory lookup failed.
        return !TextUtils.isEmpty(path) && !path.endsWith(TEMP_FILE_SUFFIX);
    }
}
