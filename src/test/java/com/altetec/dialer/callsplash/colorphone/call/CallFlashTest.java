/*
 * Robolectric tests of the incoming- and outgoing-call flow. phoneState sets the call state on
 * TelephonyManager's shadow, broadcasts the matching state change for NUMBER, and then idles the
 * main looper, so the app's reaction has run before each assertion. The tests check the overlay
 * window, counted through overlays(); the call-end screen and its call_status values (1 answered,
 * 2 rejected, 3 missed, 4 outgoing, as asserted here); torch blinking; ringer muting for video
 * themes; and the answer path through a dialer notification. setUp grants the phone permissions,
 * installs PhoneData with the contact Alice at NUMBER, and turns call flash on. endCall returns
 * the phone to idle and calls FreshApp.clearPrefs after every test.
 */
package com.altetec.dialer.callsplash.colorphone.call;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallEndActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CallerHistoryShowActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.manager.flash.FlashLightController;
import com.altetec.dialer.callsplash.colorphone.manager.flash.FlashState;
import com.altetec.dialer.callsplash.colorphone.manager.flash.TorchSosController;
import com.altetec.dialer.callsplash.colorphone.service.NLService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    /**
     * Used both as Alice's stored number and as the caller number of every phoneState broadcast.
     */
    private static final String NUMBER = "5550101";
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test, as the app's phone-state, contacts and call-log handling here
        // relies on them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // Installs PhoneData before adding Alice, so every test starts with that contact.
        PhoneData.install();
        PhoneData.addContact("Alice", NUMBER, null);
        // With call flash off no overlay appears, as the disable path in the answer test shows.
        PreferenceHelper.setBoolean("call_flash_on", true);
    }

    /**
     * The shadow's state and the broadcast extra must agree. Idling runs the receiver and anything
     * it posts to the main looper before the caller asserts.
     */
    private void phoneState(int state, String extraState) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, NUMBER);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every view added to the window manager counts, so an empty list means no call overlay is
     * showing.
     */
    private List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @After
    public void endCall() {
        // Going to idle after every test ends any call a test left ringing, so its overlay or
        // timers do not reach the next test.
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        FreshApp.clearPrefs();
    }

    @Test
    public void ringingContactShowsOverlayAndIdleOpensMissedCallEnd() throws Exception {
        // With this category and subtheme, the overlay is expected to use ic_call_answer_festival
        // as its answer icon.
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 2);
        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 4);
        // CALL_DETAIL_SETTING on is what lets the call-end screen open when the call goes idle.
        PreferenceHelper.setBoolean("CALL_DETAIL_SETTING", true);

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("Alice", ((TextView) overlay.findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals(NUMBER, ((TextView) overlay.findViewById(R.id.tv_call_number)).getText().toString());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_flash_led).getVisibility());
        assertEquals(R.drawable.ic_call_answer_festival,
                shadowOf(((ImageView) overlay.findViewById(R.id.iv_call_answer)).getDrawable()).getCreatedFromResId());

        // A missed log entry from 1 s earlier, with duration 0, is added before the idle state.
        // This is why the screen gets call_status 3 and one notification is posted.
        PhoneData.addCall(NUMBER, System.currentTimeMillis() - 1000, CallLog.Calls.MISSED_TYPE, 0);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, overlays().size());

        // The start is polled for rather than read at once, because it may come after the idle
        // broadcast has been handled.
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(CallEndActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("call_status", 0));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        CallEndActivity end = Robolectric.buildActivity(CallEndActivity.class, next).setup().get();
        assertEquals("Alice", ((TextView) end.findViewById(R.id.tv_call_number)).getText().toString());
        assertEquals(R.drawable.ic_call_type_missed,
                shadowOf(((ImageView) end.findViewById(R.id.fiv_call_type)).getDrawable()).getCreatedFromResId());
        // The history button opens CallerHistoryShowActivity. Call back then dials tel:NUMBER and
        // finishes the screen.
        end.findViewById(R.id.layout_call_history).performClick();
        assertEquals(CallerHistoryShowActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        end.findViewById(R.id.ll_call_back).performClick();
        assertEquals("tel:" + NUMBER, shadowOf(end).getNextStartedActivity().getDataString());
        assertTrue(end.isFinishing());
    }

    @Test
    public void overlayAnswersThroughTheCallNotificationAndMenuDisablesFlash() throws Exception {
        // The notification listener is on and the dialer's call notification carries an Answer action.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        // The listener service is created after it is enabled in the secure setting, so it
        // receives the posted notification.
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        // An immutable broadcast PendingIntent with action dialer.ANSWER. Its firing is read below
        // as the last broadcast sent.
        PendingIntent answer = PendingIntent.getBroadcast(app, 0, new Intent("dialer.ANSWER"), PendingIntent.FLAG_IMMUTABLE);
        Notification call = new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher)
                .addAction(new Notification.Action.Builder(null, "Answer", answer).build()).build();
        // Posted as if from com.android.dialer, with the Answer action the overlay's answer button
        // is expected to fire.
        listener.onNotificationPosted(new StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null,
                1000, 0, 0, call, Process.myUserHandle(), System.currentTimeMillis()));

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Tapping answer both removes the overlay and sends the notification's Answer intent.
        overlays().get(0).findViewById(R.id.iv_call_answer).performClick();
        assertEquals(0, overlays().size());
        assertEquals("dialer.ANSWER", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        // Each ring is followed by an idle state, so the next ring starts a fresh call.
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);

        // Hang up removes the overlay; the menu's disable switches call flash off.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        overlays().get(0).findViewById(R.id.iv_call_hang).performClick();
        assertEquals(0, overlays().size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        View overlay = overlays().get(0);
        overlay.findViewById(R.id.iv_more).performClick();
        // The close-now item removes this overlay only: call flash stays on, since the next ring
        // shows an overlay again.
        overlay.findViewById(R.id.layout_close_now).performClick();
        assertEquals(0, overlays().size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        overlay = overlays().get(0);
        overlay.findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_menu).getVisibility());
        // Disable removes the overlay and stores call_flash_on as false. Reading it back with a
        // default of true proves the stored value is false.
        overlay.findViewById(R.id.layout_disable).performClick();
        assertEquals(0, overlays().size());
        assertFalse(PreferenceHelper.getBoolean("call_flash_on", true));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // After disable, a new ring adds no overlay.
        assertEquals(0, overlays().size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void ringingWithLedOnBlinksTheTorchUntilTheCallEnds() throws Exception {
        PreferenceHelper.setBoolean("call_led_on", true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A back camera "0" with a flash unit, torch off, gives the torch controller a device to
        // drive.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics backShadow = Shadow.extract(back);
        backShadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        backShadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        cameras.setTorchMode("0", false);
        // The app makes its torch controller 2 s after start, once per process: make it afresh now
        // that this device has its camera.
        EventBus.getDefault().post(new FlashLightController.CloseEvent());
        // Called right after the CloseEvent, so the controller is built while camera "0" exists.
        FlashLightController.getInstance();

        // Taken before the ring, as the base for the wait before hang-up.
        long rang = System.currentTimeMillis();
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Waits until the torch of camera "0" has been turned on by the ring.
        waitFor(() -> shadowOf(cameras).getTorchMode("0"));
        // The blink of this ring, and of the rings of earlier tests, start 2 s after each ring:
        // end the call once they have all started.
        Thread.sleep(Math.max(0, rang + 2200 - System.currentTimeMillis()));
        // Thanks to the sleep above, idle is sent at least 2.2 s after rang. For example, if 700
        // ms have passed, the sleep is 1500 ms; if more than 2200 ms have passed, it is 0.
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // After the call ends, the blink flag must clear and the torch must end up off.
        waitFor(() -> !FlashState.getInBlink() && !shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void aBlinkThatFailsReleasesTheCameraOfAnOlderDevice() throws Exception {
        // the torch driver of devices before API 21: its blink sleep is interrupted
        TorchSosController torch = TorchSosController.initInstance();
        // The state and frequency set here are reset to 0 after the thread ends, so later tests
        // start from zero.
        FlashState.setIsSupportCam(true);
        FlashState.setState(3);
        FlashState.setFrequency(1);
        // Blinking runs on its own thread, so the test can interrupt it while it sleeps.
        Thread blink = new Thread(torch::turnOnBlinking);
        blink.start();
        // A non-null camera field shows the blink has opened the camera. Only then does the
        // interrupt hit the running blink.
        waitFor(() -> ReflectionHelpers.getField(torch, "camera") != null);
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        blink.interrupt();
        // join waits until turnOnBlinking has returned, so the release and the flag are final when
        // asserted.
        blink.join();
        FlashState.setState(0);
        FlashState.setFrequency(0);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(FlashState.getInBlink());
    }

    /**
     * This polls at most 50 times, 100 ms of wall time apart (about 5 s), idling the looper each
     * time so starts posted from other threads are seen. It returns null if nothing starts.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void callEndScreenFollowsAnsweredRejectedAndOutgoingCalls() throws Exception {
        PreferenceHelper.setBoolean("CALL_DETAIL_SETTING", true);
        // Answered: ringing, off-hook, idle opens the screen at once.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Going off-hook removes the overlay before the call ends.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(0, overlays().size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // An answered call goes from ringing to off-hook to idle, and the screen opens at once
        // with status 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("call_status", 0));

        // Rejected: the log has the incoming call with no duration.
        PhoneData.addCall(NUMBER, System.currentTimeMillis() - 1000, CallLog.Calls.INCOMING_TYPE, 0);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(2, nextStarted().getIntExtra("call_status", 0));

        // Outgoing: the screen comes 3 s after the call ends.
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER);
        // The outgoing-call broadcast gives the app the dialed number before the call goes
        // off-hook and then idle.
        app.sendBroadcast(outgoing);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // Advances the simulated clock 3 s, which covers the delay before the outgoing call-end
        // screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(4, end.getIntExtra("call_status", 0));
        assertEquals(NUMBER, end.getStringExtra("key_number"));
    }

    @Test
    public void aCallEndScreenReopenedForAnotherNumberShowsThatNumbersHistory() throws Exception {
        // Bob gets his own contact and a 12-second incoming call from 30 s ago; Alice has a missed
        // call from 60 s ago. Each number thus has exactly one log entry.
        PhoneData.addContact("Bob", "5550202", null);
        PhoneData.addCall(NUMBER, System.currentTimeMillis() - 60_000, CallLog.Calls.MISSED_TYPE, 0);
        PhoneData.addCall("5550202", System.currentTimeMillis() - 30_000, CallLog.Calls.INCOMING_TYPE, 12);
        Intent alice = new Intent(app, CallEndActivity.class).putExtra("key_number", NUMBER)
                .putExtra("call_status", 3).putExtra("key_call_is_contact", true);
        ActivityController<CallEndActivity> controller = Robolectric.buildActivity(CallEndActivity.class, alice).setup();
        // Waits until Alice's history has loaded before the new intent arrives.
        waitFor(() -> NUMBER.equals(historyNumber(controller.get())));
        // newIntent reaches the same activity instance. Its name must switch to Bob, and its
        // history must reload for Bob's number.
        controller.newIntent(new Intent(alice).putExtra("key_number", "5550202"));
        assertEquals("Bob", ((TextView) controller.get().findViewById(R.id.tv_call_number)).getText().toString());
        waitFor(() -> "5550202".equals(historyNumber(controller.get())));
    }

    /** The number of the calls the history button hands on (null until they have loaded). */
    private static String historyNumber(CallEndActivity end) {
        // Each call clicks the button and consumes the started intent, so repeated polls do not
        // see stale starts.
        end.findViewById(R.id.layout_call_history).performClick();
        List<CallLogItem> calls = (List<CallLogItem>) shadowOf(end).getNextStartedActivity().getSerializableExtra("call_log_data");
        // Null both before loading and for any count other than one, so waitFor keeps polling
        // until a single-call list arrives.
        return calls == null || calls.size() != 1 ? null : calls.get(0).number;
    }

    /** A custom video theme, one that silences the ringer while it plays. */
    private AudioManager videoTheme() throws Exception {
        // An empty file is enough here: only its path is stored as the theme source.
        File video = new File(app.getFilesDir(), "custom.mp4");
        new FileOutputStream(video).close();
        // This category, subtheme and source path make up the custom video theme the tests below
        // ring with.
        PreferenceHelper.setInt("CALL_FLASH_CATEGORY", 3);
        PreferenceHelper.setInt("CALL_FLASH_SUBTHEME", 9);
        PreferenceHelper.setString("CALL_FLASH_SOURCE", video.getPath());
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void aContactSavedBeforeAndWithoutANameStillLetsTheCallEndScreenKnowTheCaller() {
        // PhoneData is installed again so the contact without a name is added before Alice. The
        // screen must still mark Alice's call as from a contact.
        PhoneData.install();
        PhoneData.addContact(null, "5550999", null);
        PhoneData.addContact("Alice", NUMBER, null);
        PreferenceHelper.setBoolean("CALL_DETAIL_SETTING", true);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("key_call_is_contact", false));
    }

    @Test
    public void customVideoThemePlaysWithTheRingerSilencedUntilHidden() throws Exception {
        AudioManager audio = videoTheme();

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // The video layout must show while ringing, with the ringer silenced.
        assertEquals(View.VISIBLE, overlays().get(0).findViewById(R.id.layout_video_play).getVisibility());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, overlays().size());
        // When the call goes idle, the overlay goes and the ringer returns to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void aPhoneInVibrateModeIsBackInVibrateModeAfterTheVideoTheme() throws Exception {
        AudioManager audio = videoTheme();
        // The phone starts in vibrate mode with the ring stream muted. After the video theme
        // silences it, the mode must come back to vibrate, not to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_RING, true);
        try {
            phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        } finally {
            // Restores normal ringing so later tests start from the usual mode.
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Test
    public void anOverlayTheSystemRefusesLeavesTheRingerOn() throws Exception {
        AudioManager audio = videoTheme();
        CallFlashWindow window = CallFlashWindow.getInstance();
        // The real window manager is kept and wrapped in a proxy. The proxy throws
        // BadTokenException on addView and forwards every other method to the real one.
        WindowManager system = ReflectionHelpers.getField(window, "windowManager");
        ReflectionHelpers.setField(window, "windowManager", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type 2010");
                    }
                    return method.invoke(system, args);
                }));
        try {
            phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
            // With addView refused, no overlay is showing and the ringer must stay normal.
            assertEquals(0, overlays().size());
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        } finally {
            // Puts the real window manager back whether or not the assertions passed, since
            // CallFlashWindow is reached through getInstance.
            ReflectionHelpers.setField(window, "windowManager", system);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Test
    public void notificationAccessGuideOpensFromMainAndConfirmsWhenTheListenerStarts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_warn).performClick();
        // The warn banner must open the notification-listener settings for a result, with request
        // code 2017.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertEquals(2017, settings.requestCode);
        // The guide dialog follows 1 s later; its endless animation is not run here (it keeps
        // Robolectric's looper from ever going idle).

        // The user switches the listener on, and the system starts it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        // Creating the service after it is enabled stands in for the system starting it. The
        // success toast must follow.
        Robolectric.buildService(NLService.class).create();
        assertEquals(app.getString(R.string.notification_access_authority_success_desc), ShadowToast.getTextOfLatestToast());
    }
}
