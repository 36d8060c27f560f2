/*
 * Applies one call-flash setting per message: what selects it (1 on/off, 2 type, 3 category, 4
 * subtheme) and obj carries its Integer value. A category change also posts OnOnLineThemeChanged
 * so the online theme list can react.
 */
package com.altetec.dialer.callsplash.colorphone.manager.theme;

import android.os.Handler;
import android.os.Message;

import com.altetec.dialer.callsplash.colorphone.activity.OnlineThemeListFragment;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashSettings;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import de.greenrobot.event.EventBus;

public class ThemeMessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        Logger.d("content-provider", msg.toString());
        switch (msg.what) {
            case 1:
                // Any positive value enables call flash, while zero or negative disables it; obj
                // must be an Integer or the cast throws.
                if ((Integer) msg.obj > 0) {
                    CallFlashSettings.switchCallFlash(true);
                } else {
                    CallFlashSettings.switchCallFlash(false);
                }
                break;
            case 2:
                CallFlashSettings.setCallFlashType((Integer) msg.obj);
                break;
            case 3:
                PreferenceHelper.setInt("CALL_FLASH_CATEGORY", (Integer) msg.obj);
                EventBus.getDefault().post(new OnlineThemeListFragment.OnOnLineThemeChanged());
                break;
            case 4:
                PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", (Integer) msg.obj);
                break;
        }
    }
}
