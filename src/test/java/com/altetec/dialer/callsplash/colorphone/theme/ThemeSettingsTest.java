/*
 * Checks two ways the call-flash prefs change outside the theme screens: rows inserted through
 * ThemeContentProvider's content URI, and clicks on SettingActivity's rows and language dialog.
 * insert builds a SETTING/VALUE row, and the provider test idles the main looper before reading
 * the prefs so any work posted there has run. The settings test follows a language choice through
 * the stored pref and the relaunch intent. It then builds a second SettingActivity from that
 * intent, whose resources must be German.
 */
package com.altetec.dialer.callsplash.colorphone.theme;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.SettingActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings that reach the call-flash prefs from outside the theme screens: rows a companion theme app
 * writes through ThemeContentProvider, and the settings screen (call flash, in-call LED, language).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void rowsInsertedThroughTheProviderReachThePrefs() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeded to values that the three inserts change, so each assert shows that its row took
        // effect.
        PreferenceHelper.setBoolean("call_flash_on", false);
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 1);
        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 10);

        // VALUE is sent as an int for every setting; call_flash_on goes in as 1 and must read back
        // as true.
        insert(app, "call_flash_on", 1);
        insert(app, "CALL_FLASH_CATEGORY", 2);
        // 5001 is outside the sub-theme numbers used elsewhere in these tests and must be stored
        // as given.
        insert(app, "CALL_FLASH_SUBTHEME", 5001);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        assertEquals(2, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", -1));
        assertEquals(5001, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", -1));
    }

    @Test
    public void settingsScreenSwitchesAndStoresTheLanguageWhereBaseActivityReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.setBoolean("call_flash_on", false);
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 3);
        PreferenceHelper.setBoolean("call_led_on", false);
        // The prefs are seeded before setup so the screen starts with call flash and the LED off.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Call flash on: the built-in love theme (category 2, sub-theme 5) becomes the call theme.
        settings.findViewById(R.id.layout_call_flash).performClick();
        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        assertEquals(2, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", -1));
        assertEquals(5, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", -1));
        // Clicking the LED status text toggles call_led_on from the false seeded above.
        settings.findViewById(R.id.tv_flash_led_incall_status).performClick();
        assertTrue(PreferenceHelper.getBoolean("call_led_on", false));

        settings.findViewById(R.id.layout_change_language).performClick();
        // The language dialog lists six entries; position 2 (passed as both position and id) must
        // store de.
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(6, languages.getAdapter().getCount());
        languages.performItemClick(null, 2, 2);

        assertEquals("de", PreferenceHelper.getString("string_language", null));
        // Choosing a language finishes this screen and starts a new SettingActivity with
        // langchanged set, so the new locale is applied when the screen is created.
        assertTrue(settings.isFinishing());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("langchanged", false));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, relaunch).setup().get();
        // Both the configuration locale and the translated title show that string_language is read
        // when the activity is created.
        assertEquals("de", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Einstellungen", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
        // The relaunched screen stays open instead of finishing again.
        assertFalse(again.isFinishing());
    }

    /**
     * Goes through the app's content resolver rather than calling the provider directly, so the
     * insert takes the same route another app's insert would.
     */
    private static void insert(Application app, String setting, int value) {
        ContentValues row = new ContentValues();
        row.put("SETTING", setting);
        row.put("VALUE", value);
        app.getContentResolver().insert(ThemeContentProvider.contentUri, row);
    }
}
