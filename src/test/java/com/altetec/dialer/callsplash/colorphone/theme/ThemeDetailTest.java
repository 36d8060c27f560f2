/*
 * Runs ThemeDetailActivity on an OnlineTheme whose URLs point at the local server started once for
 * the class. The first test sets the theme, checks the four call-flash prefs and the intent to
 * CallThemeResultActivity, then opens the same theme again and cancels it. The second test gives a
 * theme the server cannot supply and checks that a tap then changes nothing. Both wait with
 * waitFor for the download started on create, and prefs are reset after each test so seeded values
 * do not leak into the next.
 */
package com.altetec.dialer.callsplash.colorphone.theme;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallThemeResultActivity;
import com.altetec.dialer.callsplash.colorphone.activity.ThemeDetailActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen of an online theme: it downloads the theme from the server replacement, "set" stores
 * the four prefs the incoming-call window reads and opens the result page; opened again it cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailTest {

    /**
     * Kept so tests can build theme and cover URLs on the same server the property points to.
     */
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = localserver.ApiServer.start(0);
        System.setProperty("colorphone.server", server);
    }

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void settingAnOnlineThemeStoresTheFourCallFlashPrefsAndCancelClearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeded off, category 2 and sub-theme 5, so each value the set button writes shows up as
        // a change.
        PreferenceHelper.setBoolean("call_flash_on", false);
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 2);
        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 5);
        OnlineTheme theme = new OnlineTheme();
        theme.id = "rec_neon";
        // The url is the file that gets downloaded and later looked up through
        // ThemeFileApi.getThemeFilePath; img_v is the cover URL.
        theme.url = server + "/themes/media/rec_neon.png";
        theme.img_v = server + "/themes/cover/rec_neon_v.jpg";
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra("DATA_SOURCE", theme);

        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        TextView button = detail.findViewById(R.id.tv_bottom);
        // The bottom button stays hidden until the download ends, so its turning visible is the
        // sign that the file is stored.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.call_theme_button_text_set), button.getText().toString());
        String file = ThemeFileApi.getThemeFilePath(app, theme.url);
        assertTrue(new File(file).isFile());

        detail.findViewById(R.id.layout_bottom).performClick();
        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        // An online theme is recorded as category 1 with sub-theme 10, and its source is the
        // downloaded file's path.
        assertEquals(1, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", -1));
        assertEquals(10, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", -1));
        assertEquals(file, PreferenceHelper.getString("CALL_FLASH_SOURCE", null));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeResultActivity.class.getName(), result.getComponent().getClassName());
        // KEY_OP_TYPE is 1 after setting; the cancel further down sends 2.
        assertEquals(1, result.getIntExtra("KEY_OP_TYPE", 0));
        assertTrue(detail.isFinishing());

        // The same theme again: its file is already there, so the button offers cancel at once.
        detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        TextView cancel = detail.findViewById(R.id.tv_bottom);
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.call_theme_button_text_cancel), cancel.getText().toString());
        detail.findViewById(R.id.layout_bottom).performClick();
        // Defaults opposite to the expected values make a missing write fail: cancel turns call
        // flash off and empties the source.
        assertFalse(PreferenceHelper.getBoolean("call_flash_on", true));
        assertEquals("", PreferenceHelper.getString("CALL_FLASH_SOURCE", null));
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("KEY_OP_TYPE", 0));
    }

    @Test
    public void tappingAnOnlineThemeWhoseDownloadFailedLeavesTheActiveThemeOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An active custom theme is seeded so the test can show that a failed download leaves it
        // in place.
        PreferenceHelper.setBoolean("call_flash_on", true);
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 3);
        PreferenceHelper.setString("CALL_FLASH_SOURCE", "/sdcard/mine.jpg");
        OnlineTheme theme = new OnlineTheme();
        theme.id = "gone";
        // The media URL names a theme the server does not serve, while the cover points at a real
        // file.
        theme.url = server + "/themes/media/gone.png";
        theme.img_v = server + "/themes/cover/rec_neon_v.jpg";
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(app, ThemeDetailActivity.class).putExtra("DATA_SOURCE", theme)).setup().get();
        // The failure toast is the only sign that the download ended, so the test waits for it
        // before tapping.
        waitFor(() -> app.getString(R.string.theme_download_fail).equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.layout_bottom).performClick();
        assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
        assertEquals("/sdcard/mine.jpg", PreferenceHelper.getString("CALL_FLASH_SOURCE", null));
        // A tap after a failed download neither opens the result page nor finishes the screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }
}
