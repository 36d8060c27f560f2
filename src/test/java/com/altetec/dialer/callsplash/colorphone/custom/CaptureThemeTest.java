/*
 * Robolectric tests of the camera and album screens in the custom call theme flow. The @Before
 * method gives the device one back camera and clears the saved custom-theme path, so the launcher
 * starts at the camera; @After resets PreferenceHelper. Each test follows the app from screen to
 * screen: it takes the next started activity from the shadow application and builds that activity
 * from the intent, so intents are consumed in the order they were started. touch() synthesizes
 * gestures on the capture button and advances the main looper's clock to carry a press past the
 * screen's timing thresholds.
 */
package com.altetec.dialer.callsplash.colorphone.custom;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallThemeResultActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CallThemeSelectActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CustomDeleteResultActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CustomThemeSelectActivity;
import com.altetec.dialer.callsplash.colorphone.activity.VideoCaptureActivity;
import com.altetec.dialer.callsplash.colorphone.bean.ItemInfo;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.CustomThemeLauncher;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static com.altetec.dialer.callsplash.colorphone.custom.CustomThemesTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera captures as call themes: a photo taken in VideoCaptureActivity and set in CallThemeSelectActivity
 * is what the incoming-call window plays; captures are deleted from the album screen.
 * (Robolectric's camera hands the picture callback an empty JPEG; video recording is not driven here.)
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureThemeTest {

    /**
     * The Robolectric application, fetched again before each test.
     */
    private Application app;

    @Before
    public void aDeviceWithABackCamera() {
        app = RuntimeEnvironment.getApplication();
        // Declares the camera feature and registers one back camera at index 0 with orientation
        // 90, so the capture screen has a camera to open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // A null path means no custom theme has been saved, and the first test relies on that for
        // the launcher to open the camera.
        PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", null);
    }

    /** PreferenceHelper outlives this test's Application (one class loader for all tests): leave it as a new install has it. */
    @After
    public void clearPrefs() {
        FreshApp.clearPrefs();
    }

    @Test
    public void aPhotoTakenAndSetIsWhatTheIncomingCallWindowShows() {
        // The flash starts off and the theme preferences hold an earlier choice, so the checks
        // after the call show what setting the capture changed.
        PreferenceHelper.setBoolean("call_flash_on", false);
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 2);
        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 5);

        // No capture yet: the custom theme page is the camera.
        CustomThemeLauncher.startCustomThemePage(app);
        // getNextStartedActivity pops started intents one at a time, oldest first, and returns
        // null when none are left.
        Intent toCamera = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCaptureActivity.class.getName(), toCamera.getComponent().getClassName());
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, toCamera).setup().get();
        camera.findViewById(R.id.button_capture).performClick();

        // The picture callback saved the capture and recorded its path under this key; the file
        // must lie in the app's external Movies folder.
        String capture = PreferenceHelper.getString("CUSTOM_THEME_CAMERA_TEMP_PATH", null);
        assertTrue(new File(capture).isFile());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), new File(capture).getParentFile());
        Intent toSelect = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeSelectActivity.class.getName(), toSelect.getComponent().getClassName());
        // The select screen receives 10 as its select_flash_type extra.
        assertEquals(10, toSelect.getIntExtra("select_flash_type", 0));
        assertTrue(camera.isFinishing());

        CallThemeSelectActivity select = Robolectric.buildActivity(CallThemeSelectActivity.class, toSelect).setup().get();
        assertEquals(app.getString(R.string.call_theme_button_text_set),
                ((TextView) select.findViewById(R.id.tv_desc)).getText().toString());
        select.findViewById(R.id.layout_bottom).performClick();
        assertEquals(CallThemeResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next call: the overlay plays the capture as a custom photo theme.
        CallFlashWindow window = CallFlashWindow.getInstance();
        // The number matches no contact, so the overlay shows the current theme.
        window.showFloatView("5550100");
        try {
            // rootView is a private field of the window, read by reflection.
            View overlay = ReflectionHelpers.getField(window, "rootView");
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.iv_show_png).getVisibility());
            assertEquals(View.GONE, overlay.findViewById(R.id.layout_heart).getVisibility());
            assertTrue(PreferenceHelper.getBoolean("call_flash_on", false));
            assertEquals(capture, PreferenceHelper.getString("CALL_FLASH_SOURCE", null));
        } finally {
            // Hiding the window in finally keeps the singleton from staying shown into later tests
            // if an assertion fails.
            window.hideFloatView();
        }
    }

    @Test
    public void aSavedCustomThemeOpensInANewTaskFromOutsideAnActivity() {
        // Any non-null path makes the launcher skip the camera; no file is created at this path.
        PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", new File(app.getFilesDir(), "setting").getPath());
        CustomThemeLauncher.startCustomThemePage(app);
        Intent toSelect = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeSelectActivity.class.getName(), toSelect.getComponent().getClassName());
        // Starting an activity from the application context, not from an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((toSelect.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void deletingACaptureRemovesItsFileAndOpensTheResultScreen() throws Exception {
        File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File keep = new File(movies, "1000capture.jpeg");
        File delete = new File(movies, "2000capture.jpeg");
        // Both captures are files of 10 zero bytes in the Movies folder that the album lists.
        write(keep, 10);
        write(delete, 10);

        // The album thumbnail of the camera screen opens the captures.
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        camera.findViewById(R.id.album).performClick();
        Intent toAlbum = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomThemeSelectActivity.class.getName(), toAlbum.getComponent().getClassName());
        CustomThemeSelectActivity album = Robolectric.buildActivity(CustomThemeSelectActivity.class, toAlbum).setup().get();
        GridView grid = album.findViewById(R.id.gv_catalog);
        // The album fills its grid off the main thread, so waitFor polls until both files are
        // listed.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // Enters delete mode. The loop picks the row by path, because the test does not assume an
        // order in the grid.
        album.findViewById(R.id.layout_title_delete).performClick();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ItemInfo) grid.getAdapter().getItem(i)).path.equals(delete.getPath())) {
                // getView builds a fresh, detached row; clicking its layout_item selects that
                // capture for deletion.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.layout_item).performClick();
            }
        }
        album.findViewById(R.id.layout_confirm_delete).performClick();

        assertFalse(delete.exists());
        assertTrue(keep.exists());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDeleteResultActivity.class.getName(), result.getComponent().getClassName());
        // After a delete the album finishes, and the result screen it opened stays open once it is
        // set up.
        assertTrue(album.isFinishing());
        CustomDeleteResultActivity done = Robolectric.buildActivity(CustomDeleteResultActivity.class, result).setup().get();
        assertFalse(done.isFinishing());
    }

    /** A finger on the capture button: down, then after the given milliseconds the given action at (x, y). */
    private static void touch(View button, long heldMillis, int action, float x) {
        // MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState): the press lands
        // at (10, 10) at time 0, and the idle runs any timers the press posted within heldMillis.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        // A negative x sends a MOVE to that point first, so the final event comes after the finger
        // has slid left, off the button.
        if (x < 0) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, heldMillis, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        // For example, touch(button, 600, ACTION_UP, 10) holds for 600 ms, then lifts inside the
        // button, and the last idle gives another 1000 ms for work posted after the release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, heldMillis, action, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void aTapAfterAHeldRecordingStillTakesAPhoto() {
        VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        View button = camera.findViewById(R.id.button_capture);
        // A 600 ms hold; the empty loop then drains whatever activities it started, so the tap's
        // intent is read on its own.
        touch(button, 600, MotionEvent.ACTION_UP, 10);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        // A 50 ms tap has to take a photo and open the select screen.
        touch(button, 50, MotionEvent.ACTION_UP, 10);
        Intent toSelect = shadowOf(app).getNextStartedActivity();
        assertEquals(CallThemeSelectActivity.class.getName(), toSelect.getComponent().getClassName());
    }

    @Test
    public void aCancelledOrSlidOffShortTouchStartsNoRecording() {
        VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class).setup().get();
        View button = activity.findViewById(R.id.button_capture);
        // camera is a private field, read by reflection. It still being locked shows it was never
        // unlocked for recording.
        Camera camera = ReflectionHelpers.getField(activity, "camera");

        touch(button, 100, MotionEvent.ACTION_CANCEL, 10);
        assertTrue(shadowOf(camera).isLocked());
        // x = -50 lies left of the button's touch point, so this is a release after sliding off
        // the button.
        touch(button, 100, MotionEvent.ACTION_UP, -50);
        assertTrue(shadowOf(camera).isLocked());
        // Neither gesture started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingDeleteModeHidesTheConfirmBarAndKeepsTheCaptures() throws Exception {
        File capture = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "1000capture.jpeg");
        write(capture, 10);
        CustomThemeSelectActivity album = Robolectric.buildActivity(CustomThemeSelectActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_catalog);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View bar = album.findViewById(R.id.layout_confirm_delete);

        album.findViewById(R.id.layout_title_delete).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_item).performClick();
        // Each idle lets delayed or animated visibility changes of the confirm bar finish before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A second tap on the title's delete button leaves delete mode without deleting.
        album.findViewById(R.id.layout_title_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(capture.exists());
    }
}
