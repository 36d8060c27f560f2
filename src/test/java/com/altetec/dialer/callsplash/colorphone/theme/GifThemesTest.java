/*
 * Drives GifDownloadManager and the GIF screens under Robolectric against a local API server whose
 * address is published through the colorphone.server system property before any test runs. Each
 * test instance registers on the default EventBus so onEvent collects every ThemeDownloadEvent,
 * and waitFor polls the list's size because downloads finish off the test thread. The batch tests
 * wait for three events and then inspect the files at gifLocalPath. The extract test runs the main
 * looper forward before reading the views, and the select test shadows the native GIF decoder so
 * its screen can start.
 */
package com.altetec.dialer.callsplash.colorphone.theme;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallThemeSelectActivity;
import com.altetec.dialer.callsplash.colorphone.activity.ThemeExtractActivity;
import com.altetec.dialer.callsplash.colorphone.event.ThemeDownloadEvent;
import com.altetec.dialer.callsplash.colorphone.manager.GifDownloadManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF themes from the CDN (here the server replacement): the batch prefetch saves the three GIFs
 * under the app's files, and the extract screen downloads one with its wave progress and ends in success.
 * (The GIFs are not played: android-gif-drawable's decoder is native.)
 */
@RunWith(RobolectricTestRunner.class)
public class GifThemesTest {

    /**
     * Synchronized because events may be added from the thread that posts them while the test
     * thread reads the size inside waitFor. JUnit builds a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<ThemeDownloadEvent> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port. The property is set before any test asks
        // GifDownloadManager for an instance; the failure test resets the singleton after changing
        // it, so the manager picks the address up when it is created.
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void listen() {
        // Paired with stopListening below, so a finished test's instance stops receiving events
        // and the bus drops its reference to it.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus of this package finds subscribers by the public method name onEvent and
     * its parameter type, so renaming it silently stops events from arriving.
     */
    public void onEvent(ThemeDownloadEvent event) {
        events.add(event);
    }

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void batchDownloadSavesTheThreeGifsAndPostsSuccess() throws Exception {
        GifDownloadManager gifs = GifDownloadManager.getInstance();
        // tryBatchDownload returns before the downloads end; one event per GIF type (8, 9 and 11,
        // checked below) is expected.
        gifs.tryBatchDownload();
        waitFor(() -> events.size() == 3);
        for (ThemeDownloadEvent event : events) {
            assertEquals(ThemeDownloadEvent.SUCCESS, event.tag);
        }
        // Equal lengths with the served files show that each download was written out in full at
        // its type's local path.
        assertEquals(new File("stubs/localserver/data/caller_screen/gif_wallpaper/gif_lightning.gif").length(),
                new File(gifs.gifLocalPath(8)).length());
        assertEquals(new File("stubs/localserver/data/caller_screen/gif_wallpaper/gif_chick.gif").length(),
                new File(gifs.gifLocalPath(9)).length());
        assertEquals(new File("stubs/localserver/data/files/gif/gif_e.gif").length(),
                new File(gifs.gifLocalPath(11)).length());
        Application app = RuntimeEnvironment.getApplication();
        // Type 11 is fetched from gif_e.gif but saved as gif_pumpkin.gif in the gif_files external
        // files directory, so the local name does not come from the URL.
        assertEquals(new File(app.getExternalFilesDir("gif_files"), "gif_pumpkin.gif").getPath(), gifs.gifLocalPath(11));
    }

    @Test
    public void aGifTheServerDoesNotHaveIsNotSavedAndFails() throws Exception {
        String server = System.getProperty("colorphone.server");
        // Every request under this prefix gets a 404, so all three downloads must fail.
        System.setProperty("colorphone.server", server + "/gone"); // every GIF answers 404
        // The manager is a singleton; clearing its static field makes getInstance build a new one
        // that sees the changed address.
        ReflectionHelpers.setStaticField(GifDownloadManager.class, "instance", null);
        try {
            GifDownloadManager gifs = GifDownloadManager.getInstance();
            gifs.tryBatchDownload();
            waitFor(() -> events.size() == 3);
            for (ThemeDownloadEvent event : events) {
                assertEquals(ThemeDownloadEvent.FAILURE, event.tag);
            }
            for (int type : new int[]{8, 9, 11}) {
                // A failed download must leave no file behind, so nothing half-written can later
                // pass for a downloaded GIF.
                assertFalse(new File(gifs.gifLocalPath(type)).exists());
            }
        } finally {
            // Restoring the address and clearing the singleton in finally lets later tests build a
            // manager against the working server even when an assertion above fails.
            System.setProperty("colorphone.server", server);
            ReflectionHelpers.setStaticField(GifDownloadManager.class, "instance", null);
        }
    }

    @Test
    public void extractScreenDownloadsTheGifAndOffersItsPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type 9 is the GIF the extract screen is asked to unlock; it starts that download when
        // created.
        Intent intent = new Intent(app, ThemeExtractActivity.class).putExtra("KEY_UNLOCKING_THEME", 9);
        ThemeExtractActivity extract = Robolectric.buildActivity(ThemeExtractActivity.class, intent).setup().get();
        // A single event marks the end of the one download the screen started.
        waitFor(() -> events.size() == 1);
        // Idles the paused main looper through 17 seconds of virtual time, so the progress
        // animation and any posted callbacks run to their end before the status and preview views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));

        assertEquals(app.getString(R.string.theme_download_ok),
                ((TextView) extract.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, extract.findViewById(R.id.layout_action_preview).getVisibility());
        assertTrue(new File(GifDownloadManager.getInstance().gifLocalPath(9)).isFile());
        extract.findViewById(R.id.layout_action_preview).performClick();
        // The preview tap is expected to start CallThemeSelectActivity with the same type under
        // select_flash_type.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeSelectActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(9, preview.getIntExtra("select_flash_type", 0));
    }

    /** The GIF decoder is native: here every GIF file reads as one it cannot open, a case the select screen already takes. */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
    public static class NoNativeGifDecoder {
        /**
         * An empty replacement for the class's static initializer, so its own static setup does
         * not run on this JVM.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long openFile(String path) throws IOException {
            throw new IOException("no native GIF decoder on this JVM");
        }
    }

    @Test
    @Config(shadows = NoNativeGifDecoder.class)
    public void aGifSetFromItsPreviewIsTheThemeTheCallWindowShows() {
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), CallThemeSelectActivity.class).putExtra("select_flash_type", 8);
        CallThemeSelectActivity select = Robolectric.buildActivity(CallThemeSelectActivity.class, preview).setup().get();
        // layout_bottom is the set button; the asserts follow with no wait, so the click must
        // write the prefs before it returns.
        select.findViewById(R.id.layout_bottom).performClick();

        String gif = GifDownloadManager.getInstance().gifLocalPath(8);
        // Each default (2, 5 and the empty string) differs from the expected value, so an assert
        // fails if the click writes nothing.
        assertEquals(1, PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2));
        assertEquals(8, PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", 5));
        assertEquals(gif, PreferenceHelper.getString("CALL_FLASH_SOURCE", ""));
    }
}
