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
     * Resets both call-flash settings rows to "-1"; this only updates existing rows, so a setting
     * with no row stays absent.
     */
    public void updateReaperData(){
        if (database == null) {
            database = new ThemeDbHelper(context).getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("SETTING", "CALL_FLASH_CATEGORY");
        contentValues.put("VALUE","-1");
        database.update(
                "theme_settings",
                contentValues,
                "SETTING = ?",
                new String[] { "CALL_FLASH_CATEGORY" });

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("SETTING", "CALL_FLASH_SUBTHEME");
        contentValues1.put("VALUE","-1");
        database.update(
                "theme_settings",
                contentValues1,
                "SETTING = ?",
                new String[] { "CALL_FLASH_SUBTHEME" });
    }
    
}
