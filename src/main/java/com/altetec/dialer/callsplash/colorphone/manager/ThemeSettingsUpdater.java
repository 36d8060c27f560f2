/*
 * Resets two stored call-flash settings, CALL_FLASH_CATEGORY and CALL_FLASH_SUBTHEME, to the value
 * "-1" in the theme_settings table. The writable database is opened lazily on first use and then
 * kept in the singleton for later calls.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

public class ThemeSettingsUpdater {
    private static ThemeSettingsUpdater instance;
    private Context context;
    private SQLiteDatabase database;

    private ThemeSettingsUpdater() {
        context = ApplicationEx.getInstance();
    }

    public static ThemeSettingsUpdater getInstance() {
        synchronized (ThemeSettingsUpdater.class) {
            if (null == instance) {
                instance = new ThemeSettingsUpdater();
            }
        }
        return instance;
    }

    /**
     * update changes only existing rows whose SETTING matches, so if either row is missing nothing
     * is inserted and that setting stays absent; writing SETTING again leaves its own value
     * unchanged.
     */
    public void updateReaperData(){
        if (database == null) {
            database = new ThemeDbHelper(context).getWritableDatabase();
        }
        ContentValues categoryValues = new ContentValues();
        categoryValues.put("SETTING", "CALL_FLASH_CATEGORY");
        categoryValues.put("VALUE","-1");
        database.update(
                "theme_settings",
                categoryValues,
                "SETTING = ?",
                new String[] { "CALL_FLASH_CATEGORY" });

        ContentValues subthemeValues = new ContentValues();
        subthemeValues.put("SETTING", "CALL_FLASH_SUBTHEME");
        subthemeValues.put("VALUE","-1");
        database.update(
                "theme_settings",
                subthemeValues,
                "SETTING = ?",
                new String[] { "CALL_FLASH_SUBTHEME" });
    }
    
}
