/*
 * Watches a settings URI and, on change, re-reads its SETTING and VALUE rows, sending each
 * recognised setting to the Handler as a message with codes 1 to 4, the same codes
 * ThemeMessageHandler switches on.
 */
package com.altetec.dialer.callsplash.colorphone.manager.theme;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

public class ThemeSettingObserver extends ContentObserver {

    private Handler handler;

    public ThemeSettingObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            String[] projection = {"SETTING", "VALUE"};
            cursor = ApplicationEx.getInstance().getContentResolver().query(uri, projection, null, null, null);
            while (cursor.moveToNext()) {
                String setting = cursor.getString(cursor.getColumnIndex("SETTING"));
                if (StringUtils.equalsWithoutNull(setting, "call_flash_on")) {
                    int value = cursor.getInt(cursor.getColumnIndex("VALUE"));
                    // obtainMessage boxes the int into an Integer obj, which the handler's casts
                    // expect; unknown setting names are skipped.
                    handler.obtainMessage(1, value).sendToTarget();
                } else if (StringUtils.equalsWithoutNull(setting, "call_flash_type")) {
                    int value = cursor.getInt(cursor.getColumnIndex("VALUE"));
                    handler.obtainMessage(2, value).sendToTarget();
                } else if (StringUtils.equalsWithoutNull(setting, "CALL_FLASH_CATEGORY")) {
                    int value = cursor.getInt(cursor.getColumnIndex("VALUE"));
                    handler.obtainMessage(3, value).sendToTarget();
                } else if (StringUtils.equalsWithoutNull(setting, "CALL_FLASH_SUBTHEME")) {
                    int value = cursor.getInt(cursor.getColumnIndex("VALUE"));
                    handler.obtainMessage(4, value).sendToTarget();
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
