/*
 * Checks two notifications the app posts on its own after a fresh start: the weekend reminder (id
 * 8), triggered by a screen-on broadcast on a Friday evening, and the missed-call notification (id
 * 4), which follows a call that rings and then goes idle. Each test starts the app anew in setUp
 * and reaches it only through broadcasts, preferences and the shadow NotificationManager. Tests
 * wait with await because part of the work runs off the main thread. Preferences and the default
 * time zone outlive each test, so tearDown puts both back.
 */
package com.altetec.dialer.callsplash.colorphone.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallStartActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Supplier;

/** Reminder notifications: the weekend fake-call reminder and the missed-call notification, each from a fresh app start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReminderNotificationTest {

    /**
     * Captured once when the class loads, before any test replaces the default zone, so tearDown
     * can restore it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private Application app;
    private NotificationManager nm;

    /**
     * Starts the local server once for the class and puts the value it returns in the
     * colorphone.server property before any test starts the app.
     */
    @BeforeClass
    public static void server() {
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void setUp() {
        app = FreshApp.start();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity.isShowing = false; // no screen of the app is in front in these tests
    }

    /** Prefs outlive the test in this JVM: leave no reminder marked as shown today. */
    @After
    public void tearDown() {
        // Restored here rather than in the test, so a failing assertion still leaves the real zone
        // for the tests that follow.
        TimeZone.setDefault(ZONE);
        PreferenceHelper.setLong("notify_guide_fake_call_time", 0L);
        PreferenceHelper.setLong("MISSED_CALL_LAST_NOTIFY_TIME", 0L);
        PreferenceHelper.setInt("notify_missed_count", 0);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it; 0 runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the notification is posted, for at most 5 s (the rules run partly on real threads). */
    private static Notification await(Supplier<Notification> posted) throws InterruptedException {
        // The deadline is in real time. The loop alternates 100 ms of looper time with 50 ms of
        // real sleep, so both posted main-thread tasks and background threads get to run.
        long end = System.currentTimeMillis() + 5000;
        while (posted.get() == null && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails here with the message instead of
        // returning null.
        assertNotNull("posted within 5 s", posted.get());
        return posted.get();
    }

    /**
     * The app reads the weekday and hour through Calendar in the default time zone; a zone whose offset
     * puts the present moment on a Friday at 19:00 makes it Friday evening without touching the clock.
     */
    private static void makeItFridayEvening() {
        // Example: if now is Monday 10:00 UTC, the calendar moves to Friday 19:00 UTC of that week
        // and the offset is +4 days 9 h, so the new default zone reads the present moment as
        // Friday 19:00. Seconds and milliseconds are left as they are, so the local time is 19:00
        // plus under a minute.
        long now = System.currentTimeMillis();
        Calendar friday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        friday.setTimeInMillis(now);
        friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        friday.set(Calendar.HOUR_OF_DAY, 19);
        friday.set(Calendar.MINUTE, 0);
        TimeZone.setDefault(new SimpleTimeZone((int) (friday.getTimeInMillis() - now), "Friday 19:00"));
    }

    private static String texts(Notification notification) {
        // Inflates the notification's custom RemoteViews layout, then collects the texts of the
        // three ids, each followed by '|'. Ids that are missing from that layout are skipped. A
        // title T and content 5550199, with no third view, give "T|5550199|".
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        StringBuilder all = new StringBuilder();
        for (int id : new int[] {R.id.tv_title, R.id.tv_content, R.id.tv_notification_content}) {
            TextView text = view.findViewById(id);
            if (text != null) all.append(text.getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void theWeekendReminderIsPostedOnAFridayEveningScreenOnOnceADay() throws Exception {
        makeItFridayEvening();
        PreferenceHelper.setLong("notify_guide_fake_call_time", 0L);
        Runnable screenOn = () -> app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        screenOn.run(); // the first screen-on since the app started
        Notification reminder = await(() -> shadowOf(nm).getNotification(8));
        assertTrue(texts(reminder).contains(app.getString(R.string.notify_fake_guide_title_desc)));
        // getSavedIntent returns the Intent wrapped in the PendingIntent, so the test can check
        // which activity a tap opens and the extra it carries.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(FakeCallStartActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("NOTIFY_FAKE_CALL", opens.getStringExtra("KEY_CALL_FROM"));

        // Cleared so that any notification found under id 8 after this can only come from the
        // second screen-on.
        nm.cancelAll();
        screenOn.run();
        // With nothing expected, there is no condition to wait for. A fixed round of looper time,
        // real sleep and looper time again gives a wrongly posted reminder the chance to appear
        // before the null check.
        idle(100);
        Thread.sleep(300);
        idle(100);
        assertNull("not a second time that day", shadowOf(nm).getNotification(8));
    }

    @Test
    public void theMissedCallNotificationCountsASecondMissedCall() throws Exception {
        // Both permissions are granted so the app may read the call state and the call log that
        // MissedCalls serves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        // Registered under the call-log authority, so queries there reach MissedCalls.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new MissedCalls());
        PreferenceHelper.setInt("notify_missed_count", 0);
        PreferenceHelper.setLong("MISSED_CALL_LAST_NOTIFY_TIME", 0L);
        PreferenceHelper.setBoolean("call_flash_on", false);

        missedCall("5550199");
        Notification first = await(() -> shadowOf(nm).getNotification(4));
        // Because texts() ends each found text with '|', this also requires exactly two of the
        // three ids to exist in the layout: the missed-call title, then the number.
        assertEquals(app.getString(R.string.text_missed_call) + "|5550199|", texts(first));
        assertEquals(MainActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

        // The next missed call comes on a later day (the notification is shown at most once a day).
        nm.cancelAll();
        // 25 * 3600 * 1000L is 90,000,000 ms, a day and an hour before now, so the once-a-day
        // limit no longer holds back the second notification.
        PreferenceHelper.setLong("MISSED_CALL_LAST_NOTIFY_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
        missedCall("5550188");
        Notification second = await(() -> shadowOf(nm).getNotification(4));
        // The shown texts are the failure message, so a wrong count prints what the notification
        // said.
        assertTrue(texts(second), texts(second).contains("2"));
        assertEquals(2, PreferenceHelper.getInt("notify_missed_count", 0));
    }

    /** The phone rings from the number and stops ringing unanswered. */
    private void missedCall(String number) {
        // The shadow TelephonyManager and the broadcast extras are given the same state and
        // number, so either source reports the same call. idle(0) delivers the ringing broadcast
        // before the state turns idle.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle(0);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(0);
    }

    /** Stands in for the call log: every call in it was a missed call a moment ago. */
    public static class MissedCalls extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection, so every query, for either missed call, sees
         * the same single row: dated one second before the query, duration 0, type missed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE});
            cursor.addRow(new Object[] {System.currentTimeMillis() - 1000, 0, CallLog.Calls.MISSED_TYPE});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
