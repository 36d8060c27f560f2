/*
 * Drives the fake-call screens under Robolectric, building each next activity by hand from the
 * intent the previous screen asked to start, since the shadow application only records those
 * launches. Helpers read state from three places: the scheduler's stored tasks, the shadow
 * AlarmManager's scheduled alarms, and the home screen's list adapter. Tasks are matched by their
 * subtitle, which holds the caller's name, and alarms by their exact trigger time. Time moves only
 * through idle, which advances the main looper's clock. Two small content providers stand in for
 * contacts and the call log, so a test can feed in a picked contact and read back the rows logged
 * for a call.
 */
package com.altetec.dialer.callsplash.colorphone.fakecall;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallAnswerActivity;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallCreateActivity;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallResultActivity;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallStartActivity;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallSuggestActivity;
import com.altetec.dialer.callsplash.colorphone.entity.FakeCallTask;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallPrefs;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.call.PhoneStateMonitor;
import com.altetec.dialer.callsplash.colorphone.view.SelectTimeLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fake incoming calls: the home screen, picking a time, the alarm, and the call screen with its call-log row. */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    /**
     * The action that the intent inside the call's alarm PendingIntent must carry.
     */
    private static final String ALARM_ACTION = "com.altetec.dialer.callsplash.colorphone.fake_call.alarm";

    private Application app;

    @BeforeClass
    public static void server() {
        // Runs once before any test: starts the local API server and stores what start returns in
        // the system property colorphone.server.
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is a static field, so it is cleared before each test. Each test then starts with it
        // false, whatever an earlier test left behind.
        PhoneStateMonitor.callActive = false;
    }

    /**
     * Runs the main-looper tasks that fall due within ms milliseconds and moves the looper clock
     * forward by that much. idle(0) runs only the tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Takes the oldest launch still recorded by the shadow application and checks that it targets
     * the expected activity. Each call uses up one recorded launch, so checks must come in the
     * order the screens were started.
     */
    private Intent nextStarted(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Gets the first stored task whose subtitle equals name, or null if there is none. A null
     * result is how the tests tell that a task was removed.
     */
    private static FakeCallTask scheduled(String name) {
        for (FakeCallTask task : FakeCallScheduler.getInstance().loadTasks()) {
            if (name.equals(task.subtitle)) return task;
        }
        return null;
    }

    /**
     * Matches an alarm only by its exact trigger time in milliseconds. A call whose time is off by
     * even 1 ms gives null, the same result as a cancelled alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmAt(long triggerAt) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == triggerAt) return alarm;
        }
        return null;
    }

    /**
     * Reads the adapter's items rather than the ListView's child views, so rows that are not laid
     * out or not visible are still included.
     */
    private static List<FakeCallTask> listed(FakeCallStartActivity home) {
        ListView list = home.findViewById(R.id.layout_schedule_list);
        List<FakeCallTask> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((FakeCallTask) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * True when any listed task has this subtitle. The tests use it both to wait for the home
     * screen's list to fill and to check that a row is gone.
     */
    private static boolean lists(FakeCallStartActivity home, String name) {
        for (FakeCallTask task : listed(home)) if (name.equals(task.subtitle)) return true;
        return false;
    }

    @Test
    public void aCallTenSecondsAheadIsStoredWithAnExactAlarm() throws Exception {
        ActivityController<FakeCallStartActivity> homeController =
                Robolectric.buildActivity(FakeCallStartActivity.class).setup();
        FakeCallStartActivity home = homeController.get();
        ((EditText) home.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) home.findViewById(R.id.et_number)).setText("5550100");
        home.findViewById(R.id.tv_create_fake_call).performClick();
        Intent create = nextStarted(FakeCallCreateActivity.class);
        // The next screen is built by hand, so the test must pause the home screen itself.
        homeController.pause(); // the draft goes to prefs as the next screen covers this one

        FakeCallCreateActivity picker = Robolectric.buildActivity(FakeCallCreateActivity.class, create).setup().get();
        GridView grid = picker.findViewById(R.id.gv_select_time);
        // The first grid cell is expected to be the 10-second choice, and its label is checked
        // before it is clicked.
        View tenSeconds = grid.getChildAt(0);
        assertEquals("10 sec", ((TextView) tenSeconds.findViewById(R.id.tv_time_stamp)).getText().toString());
        // Captured before the click that schedules the call, to give the lower bound for the
        // task's time.
        long before = System.currentTimeMillis();
        tenSeconds.findViewById(R.id.layout_item).performClick();
        Intent result = nextStarted(FakeCallResultActivity.class);
        // The delay goes to the countdown screen in seconds, as fake_time_diff.
        assertEquals(10, result.getIntExtra("fake_time_diff", 0));

        FakeCallResultActivity countdown = Robolectric.buildActivity(FakeCallResultActivity.class, result).setup().get();
        // Lets the countdown screen run the work it posted on start, so its label is filled in
        // before it is read.
        idle(0);
        long after = System.currentTimeMillis();
        // Counting down in seconds (the looper clock may have moved on a little while the screen was shown).
        assertTrue(((TextView) countdown.findViewById(R.id.tv_time_stamp)).getText().toString().matches("(10|[1-9]) sec"));

        FakeCallTask task = scheduled("Alice");
        assertNotNull("the task is stored", task);
        assertEquals("5550100", task.avatarPath);
        // The task's id is its trigger time in epoch milliseconds. For example, if before is
        // 1000000 and after is 1000050, taskId must fall within 1010000..1010050.
        assertTrue(task.taskId >= before + 10000 && task.taskId <= after + 10000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(task.taskId);
        assertNotNull("an alarm is set for the call's time", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Fires nothing: it only reads the intent saved inside the alarm's PendingIntent, to check
        // its action and the caller's name.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ALARM_ACTION, fired.getAction());
        assertEquals("Alice", fired.getStringExtra("KEY_CALL_NAME"));
    }

    @Test
    public void aCallMinutesAheadCountsDownToTheTimeItRingsAt() {
        FakeCallCreateActivity picker = Robolectric.buildActivity(FakeCallCreateActivity.class).setup().get();
        // The fourth grid cell, index 3, is expected to be the 5-minute choice.
        View fiveMinutes = ((GridView) picker.findViewById(R.id.gv_select_time)).getChildAt(3);
        assertEquals("5 min", ((TextView) fiveMinutes.findViewById(R.id.tv_time_stamp)).getText().toString());
        fiveMinutes.findViewById(R.id.layout_item).performClick();
        long countdownEnd = nextStarted(FakeCallResultActivity.class).getLongExtra("fake_time_stamp", 0);
        // The alarm's trigger time must equal exactly the fake_time_stamp that the countdown
        // screen receives.
        assertNotNull("the call's alarm is set for the end of the countdown", alarmAt(countdownEnd));
    }

    @Test
    public void firingTheAlarmRingsWithTheCallerAndRemovesTheTask() throws Exception {
        long at = System.currentTimeMillis() + 60000;
        // Creates the task through the scheduler directly, skipping the screens, with a ring time
        // one minute ahead.
        FakeCallScheduler.getInstance().createTask(2, "", "Bob", "5550101", at);
        FakeCallStartActivity home = Robolectric.buildActivity(FakeCallStartActivity.class).setup().get();
        // waitFor is handed the condition that the home list shows Bob, so the test goes on only
        // once the home screen has loaded the task.
        waitFor(() -> lists(home, "Bob"));
        // The countdown screen is opened for the same ring time, as if from the home screen, so
        // the test can check that it closes when the call fires.
        FakeCallResultActivity countdown = Robolectric.buildActivity(FakeCallResultActivity.class,
                new Intent(app, FakeCallResultActivity.class).putExtra("is_from_fake_page", true)
                        .putExtra("fake_time_stamp", at)).setup().get();

        // Sends the alarm's PendingIntent directly, which delivers the same broadcast as the alarm
        // going off, without advancing any clock to the ring time.
        alarmAt(at).operation.send();
        idle(0);

        Intent ring = nextStarted(FakeCallAnswerActivity.class);
        assertEquals("Bob", ring.getStringExtra("fake_call_show_name"));
        FakeCallAnswerActivity call = Robolectric.buildActivity(FakeCallAnswerActivity.class, ring).setup().get();
        assertEquals("Bob", ((TextView) call.findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals("5550101", ((TextView) call.findViewById(R.id.tv_call_number)).getText().toString());
        // Once the call has fired, the task must no longer be in the scheduler's store.
        assertNull("the task is removed", scheduled("Bob"));
        assertTrue("the countdown closes", countdown.isFinishing());
        // The open home screen hears the call fire and drops it from its list.
        waitFor(() -> !lists(home, "Bob"));
    }

    @Test
    public void homeListsScheduledCallsOpensTheirCountdownAndDeletesOnLongPress() throws Exception {
        // The ring time is an hour ahead, so the task stays pending for the whole test.
        long at = System.currentTimeMillis() + 3600000;
        FakeCallScheduler.getInstance().createTask(4, "", "Erin", "5550104", at);
        FakeCallStartActivity home = Robolectric.buildActivity(FakeCallStartActivity.class).setup().get();
        waitFor(() -> lists(home, "Erin") && home.findViewById(R.id.layout_schedule).getVisibility() == View.VISIBLE);

        ListView list = home.findViewById(R.id.layout_schedule_list);
        // The row's adapter position is found from the task object the adapter holds.
        int position = listed(home).indexOf(scheduledRow(home, "Erin"));
        // Lets the list lay out its child views before one is fetched.
        idle(0);
        // A ListView has child views only for its visible rows, so the adapter position is shifted
        // by the first visible position to get the child index.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performClick();
        Intent countdown = nextStarted(FakeCallResultActivity.class);
        // A plain tap on the row must open that task's countdown for its own ring time, marked as
        // coming from the home page.
        assertEquals(at, countdown.getLongExtra("fake_time_stamp", 0));
        assertTrue(countdown.getBooleanExtra("is_from_fake_page", false));

        long t = SystemClock.uptimeMillis(); // a finger held on the row, then lifted
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holds the press longer than the platform's long-press timeout, so the release counts as
        // a long press, not a tap.
        idle(1000);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
        assertNull("the long press opens no countdown", shadowOf(app).getNextStartedActivity());
        // The confirming button of the dialog the long press opened. The test expects clicking it
        // to remove the task from the list and the store and to cancel its alarm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(lists(home, "Erin"));
        assertNull("the task is deleted", scheduled("Erin"));
        assertNull("its alarm is cancelled", alarmAt(at));
    }

    /**
     * Same search as lists, but it returns the matching task itself so that its index in the
     * adapter can be found.
     */
    private static FakeCallTask scheduledRow(FakeCallStartActivity home, String name) {
        for (FakeCallTask task : listed(home)) if (name.equals(task.subtitle)) return task;
        return null;
    }

    @Test
    public void theCallerComesFromAPresetOrAPickedContact() {
        ActivityController<FakeCallStartActivity> homeController =
                Robolectric.buildActivity(FakeCallStartActivity.class).setup();
        FakeCallStartActivity home = homeController.get();
        home.findViewById(R.id.layout_add_photo).performClick();
        Intent presets = nextStarted(FakeCallSuggestActivity.class);
        // Pausing home before the preset screen acts, then resuming it, mirrors the real screen
        // order. The test then expects the chosen preset's name to show in the name field.
        homeController.pause();
        Robolectric.buildActivity(FakeCallSuggestActivity.class, presets).setup().get()
                .findViewById(R.id.layout_hero).performClick();
        homeController.resume();
        assertEquals(app.getString(R.string.fake_call_name_my_hero), ((EditText) home.findViewById(R.id.et_name)).getText().toString());

        // Sends contact queries to the Contacts stub below, so the picked contact resolves to
        // Grace.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        home.findViewById(R.id.iv_choose_contact).performClick();
        // The contact picker is started for a result, so the test reads the launch from the
        // activity's shadow rather than the application's.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        homeController.pause();
        // Hands back a contact URI ending in 7, the only id the stub answers with data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        homeController.resume();
        assertEquals("Grace", ((EditText) home.findViewById(R.id.et_name)).getText().toString());
        // The stub's number is 555-0123, so this checks that the number reaches the field with the
        // dash removed.
        assertEquals("5550123", ((EditText) home.findViewById(R.id.et_number)).getText().toString());
        // The picked name must also be saved in the prefs, not only shown.
        assertEquals("Grace", FakeCallPrefs.getInstance().getCurrentName());
    }

    @Test
    public void anEmptyNameOrNumberOrAPastTimeIsRefused() {
        ActivityController<FakeCallStartActivity> homeController =
                Robolectric.buildActivity(FakeCallStartActivity.class).setup();
        FakeCallStartActivity home = homeController.get();
        ((EditText) home.findViewById(R.id.et_name)).setText("");
        ((EditText) home.findViewById(R.id.et_number)).setText("5550100");
        home.findViewById(R.id.tv_create_fake_call).performClick();
        idle(0);
        // An empty name must start no screen; the only response is the toast checked next.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.tip_fake_call_need_input_name), ShadowToast.getTextOfLatestToast());

        ((EditText) home.findViewById(R.id.et_name)).setText("Dan");
        ((EditText) home.findViewById(R.id.et_number)).setText(" ");
        home.findViewById(R.id.tv_create_fake_call).performClick();
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.tip_fake_call_need_input_number), ShadowToast.getTextOfLatestToast());

        // The picker opens at the current minute, which has already begun.
        FakeCallCreateActivity picker = Robolectric.buildActivity(FakeCallCreateActivity.class).setup().get();
        SelectTimeLayout time = picker.findViewById(R.id.layout_select_time);
        ((Button) time.getChildAt(1)).performClick();
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused time keeps the picker open, so a new time can be chosen.
        assertFalse(picker.isFinishing());
        assertEquals(app.getString(R.string.tip_fake_call_time_is_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnsweredCallIsLoggedWithItsDurationAndAnUnansweredOneAsMissed() {
        CallLogStore log = new CallLogStore();
        // Every row the call screen writes to the call log lands in log.rows.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, log);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent ring = new Intent(app, FakeCallAnswerActivity.class)
                .putExtra("fake_call_show_name", "Carol").putExtra("fake_call_show_number", "5550102")
                .putExtra("fake_call_show_photo_id", R.drawable.ic_photo_wonder_women);
        ActivityController<FakeCallAnswerActivity> answered = Robolectric.buildActivity(FakeCallAnswerActivity.class, ring).setup();
        View slider = answered.get().findViewById(R.id.callActionButton);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Drags the slider 290 px to the right, which the test expects to answer the call and
        // start its timer.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 10, 0));
        idle(5000);
        TextView duration = answered.get().findViewById(R.id.tv_call_duration);
        // After 5000 ms of looper time the screen's timer reads 00:04.
        assertEquals("00:04", duration.getText().toString());
        answered.get().findViewById(R.id.endCall).performClick();
        assertTrue(answered.get().isFinishing());
        answered.pause().stop().destroy();
        // Moves the clock a further 3 s after the call ends. An unchanged label shows the timer no
        // longer ticks.
        idle(3000);
        assertEquals("the call's timer stops with the call", "00:04", duration.getText().toString());

        // Only the answered call has been logged so far: one row.
        assertEquals(1, log.rows.size());
        ContentValues incoming = log.rows.get(0);
        assertEquals("5550102", incoming.getAsString(CallLog.Calls.NUMBER));
        assertEquals(CallLog.Calls.INCOMING_TYPE, (int) incoming.getAsInteger(CallLog.Calls.TYPE));
        // The logged duration is 5 seconds, the 5000 ms idled while the call was answered.
        assertEquals(5L, (long) incoming.getAsLong(CallLog.Calls.DURATION));
        assertTrue(incoming.getAsString(CallLog.Calls.CACHED_NAME).startsWith("Carol"));
        // Per the assertion messages, 1001 is the ongoing-call notification and 1002 the
        // missed-call one. An answered call must leave no missed-call notification.
        assertNull(shadowOf(nm).getNotification(1002));

        ActivityController<FakeCallAnswerActivity> unanswered = Robolectric.buildActivity(FakeCallAnswerActivity.class, ring).setup();
        assertNotNull("the ongoing call notification", shadowOf(nm).getNotification(1001));
        // Nothing answers the second call, so after 20 s it is expected to end by itself.
        idle(20000);
        assertTrue("20 s unanswered end the call", unanswered.get().isFinishing());
        unanswered.pause().stop().destroy();
        // The second row is the one the unanswered call logged.
        ContentValues missed = log.rows.get(1);
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) missed.getAsInteger(CallLog.Calls.TYPE));
        assertEquals(0L, (long) missed.getAsLong(CallLog.Calls.DURATION));
        assertNotNull("the missed-call notification", shadowOf(nm).getNotification(1002));
        // Ending the missed call removes the ongoing-call notification.
        assertNull(shadowOf(nm).getNotification(1001));
    }

    /** Stands in for the contacts provider: one contact, Grace (id 7), with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Any URI under the phone data URI counts as a phone query, whatever comes after the
            // base.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(a[0])) phones.addRow(new Object[] {"555-0123"});
                return phones;
            }
            // Every other URI is a contact lookup, answered with these five columns.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.PHOTO_URI});
            // Only a URI ending in 7 gets a row. Its HAS_PHONE_NUMBER of 1 leads on to the phone
            // query.
            if ("7".equals(uri.getLastPathSegment())) contact.addRow(new Object[] {"1", "7", "Grace", null, ""});
            return contact;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Stands in for the system call log: keeps the rows inserted. */
    public static class CallLogStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so that later changes by the caller cannot alter a stored row.
            rows.add(new ContentValues(values));
            // The returned URI ends in the new row count, so the first insert returns the given
            // URI with /1 appended.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
