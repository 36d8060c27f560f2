/*
 * Robolectric tests of the dialer: the call log and dial pad in MainActivity, the contacts tab,
 * the contact detail and history screens, and DialingActivity. Before any test runs, a local API
 * server is started and its address is put in a system property. Before each test the phone
 * permissions are granted and PhoneData.install() gives empty contact and call-log tables, so each
 * test adds its rows after that. The tests read rows straight from adapters' getView and use
 * waitFor for contact and call loads that run off the main thread. After each test
 * PreferenceHelper is reset.
 */
package com.altetec.dialer.callsplash.colorphone.dialer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.FreshApp;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallerContactDetailActivity;
import com.altetec.dialer.callsplash.colorphone.activity.CallerHistoryShowActivity;
import com.altetec.dialer.callsplash.colorphone.activity.DialingActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.bean.ContactItem;
import com.altetec.dialer.callsplash.colorphone.call.PhoneData;
import com.altetec.dialer.callsplash.colorphone.contact.model.ContactInfo;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.view.caller.SearchAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * Milliseconds in a day; call dates are offsets from now, so now - DAY is shown as yesterday.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** A contact photo the image views can load here (file and provider streams are not opened under this JVM). */
    private static final String PHOTO = "android.resource://com.altetec.dialer.callsplash.colorphone/" + R.drawable.ic_incall_photo;
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // The value ApiServer.start returns is stored in colorphone.server before any activity is
        // built.
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted again for each test; withoutContactsAccessTheCallLogShowsNumbers
        // denies READ_CONTACTS afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // Comes after the grants and before any addContact or addCall, which need this test's
        // tables.
        PhoneData.install();
    }

    @After
    public void clearPreferences() {
        FreshApp.clearPrefs();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The adapter counts the list's header views, so data row 0 is at adapter position 1 when
        // there is one header.
        return adapter.getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MainActivity openTab(int tab) {
        Intent intent = new Intent(app, MainActivity.class);
        // Tab 1 adds ACTION_VIEW, the intent the call-log tests open MainActivity with; any other
        // value sends a bare intent.
        if (tab == 1) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 200 ms of looper time lets the tab set-up the activity posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return main;
    }

    @Test
    public void callLogGroupsByDayWithCountsNamesAndTopCalled() throws Exception {
        long now = System.currentTimeMillis();
        PhoneData.addContact("Alice", "5550101", null);
        // Alice's two missed calls today merge into one row with "(2)". The calls 1 and 5 days old
        // make rows two and three, and the three-row wait shows the call 100 days old is not
        // listed.
        PhoneData.addCall("5550101", now - 60_000, CallLog.Calls.MISSED_TYPE, 0);
        PhoneData.addCall("5550101", now - 120_000, CallLog.Calls.MISSED_TYPE, 0);
        PhoneData.addCall("5550202", now - DAY, CallLog.Calls.INCOMING_TYPE, 30);
        PhoneData.addCall("5550303", now - 5 * DAY, CallLog.Calls.OUTGOING_TYPE, 10);
        PhoneData.addCall("5550404", now - 100 * DAY, CallLog.Calls.OUTGOING_TYPE, 10);

        MainActivity main = openTab(1);
        ListView list = (ListView) main.callLogPage.getView().findViewById(R.id.layout_list_view);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);

        View first = row(list, 0);
        assertEquals(app.getString(R.string.today), text(first, R.id.tv_date));
        assertEquals("Alice", text(first, R.id.tv_log_number));
        assertEquals("(2)", text(first, R.id.tv_count));
        View second = row(list, 1);
        assertEquals(app.getString(R.string.yesterday), text(second, R.id.tv_date));
        assertEquals("5550202", text(second, R.id.tv_log_number));
        assertEquals(View.GONE, second.findViewById(R.id.tv_count).getVisibility());
        View third = row(list, 2);
        // The 5-day-old call is in a date group of its own, so its header is shown.
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_log_header).getVisibility());

        // The top-called strip holds the last 3 days, most called first.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Alice", ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(1)).getText().toString());

        // A row opens the contact detail; its call-back icon calls the number.
        first.findViewById(R.id.layout_log_content).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5550101", detail.getStringExtra("contact_phone_num"));
        // The detail screen's recent calls list the number's calls; a tap calls back.
        CallerContactDetailActivity contact = Robolectric.buildActivity(CallerContactDetailActivity.class, detail).setup().get();
        contact.findViewById(R.id.layout_call_history).performClick();
        CallerHistoryShowActivity history = Robolectric.buildActivity(CallerHistoryShowActivity.class,
                shadowOf(contact).getNextStartedActivity()).setup().get();
        ListView calls = (ListView) history.findViewById(R.id.lv_show);
        // The list holds Alice's two calls.
        waitFor(() -> calls.getAdapter().getCount() == 2);
        View recent = calls.getAdapter().getView(0, null, calls);
        assertEquals("Alice", text(recent, R.id.tv_contactName));
        recent.findViewById(R.id.layout_item).performClick();
        assertEquals("tel:5550101", shadowOf(app).getNextStartedActivity().getDataString());
        // The second row's view from earlier still answers clicks after the other screens opened.
        second.findViewById(R.id.layout_log_callback).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550202", call.getDataString());
    }

    @Test
    public void withoutContactsAccessTheCallLogShowsNumbers() throws Exception {
        // Revoked after setUp's grant, so reading contacts throws in PhoneData. The contact row
        // still exists, yet the log must show the bare number.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        PhoneData.addContact("Alice", "5550101", null);
        PhoneData.addCall("5550101", System.currentTimeMillis() - 60_000, CallLog.Calls.MISSED_TYPE, 0);

        ListView list = (ListView) openTab(1).callLogPage.getView().findViewById(R.id.layout_list_view);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertEquals("5550101", text(row(list, 0), R.id.tv_log_number));
    }

    @Test
    public void dialPadFiltersContactsByDigitsAndCalls() throws Exception {
        PhoneData.addContact("Alice", "5550101", null);
        // Bob's number is stored with a dash, which the digit search must ignore; only he has a
        // photo.
        PhoneData.addContact("Bob", "555-0202", PHOTO);
        PhoneData.addContact("Carol", "5559999", null);
        PhoneData.addCall("5557777", System.currentTimeMillis() - 60_000, CallLog.Calls.OUTGOING_TYPE, 5);

        MainActivity main = openTab(0);
        // The call tab's first tap opens the dial pad.
        main.findViewById(R.id.layout_bottom_navi_second).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View page = main.callLogPage.getView();
        GridView keys = (GridView) page.findViewById(R.id.gv_dialing);
        ListView hits = (ListView) page.findViewById(R.id.lv_search_contact);
        EditText input = (EditText) page.findViewById(R.id.et_dialing);
        // Grid positions 0 to 8 are the keys 1 to 9, position 9 is *, 10 is 0 and 11 is #.
        for (int key : new int[]{4, 4, 4, 10}) { // 5 5 5 0
            keys.performItemClick(null, key, key);
        }
        assertEquals("5550", input.getText().toString());
        // "5550" matches Alice 5550101 and Bob 555-0202 but not Carol 5559999; then "55502" leaves
        // only Bob.
        waitFor(() -> hits.getAdapter().getCount() == 2);
        keys.performItemClick(null, 1, 1); // 2
        waitFor(() -> hits.getAdapter().getCount() == 1);
        View bob = hits.getAdapter().getView(0, null, hits);
        assertEquals("Bob", text(bob, R.id.tv_name));
        assertEquals(R.drawable.ic_incall_photo, shadowOf(((ImageView) bob.findViewById(R.id.iv_contact_photo)).getDrawable()).getCreatedFromResId());
        bob.findViewById(R.id.layout_item).performClick();
        assertEquals("tel:5550202", shadowOf(app).getNextStartedActivity().getDataString());

        // With the pad emptied, the call button fills in the newest logged number, then dials it.
        page.findViewById(R.id.iv_delete_input).performLongClick();
        waitFor(() -> main.callLogPage.getView().findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        // The first press on an empty pad fills in the call-log number, and the second dials it.
        page.findViewById(R.id.fiv_dialing_call).performClick();
        assertEquals("5557777", input.getText().toString());
        page.findViewById(R.id.fiv_dialing_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5557777", call.getDataString());
    }

    @Test
    public void dialPadCallsAServiceCodeWholeAndSearchesContactsAddedSinceItLastOpened() throws Exception {
        PhoneData.addContact("Alice", "5550101", null);
        PhoneData.addContact("Room 12", "", null); // saved without a number: found by its name

        MainActivity main = openTab(0);
        main.findViewById(R.id.layout_bottom_navi_second).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View page = main.callLogPage.getView();
        GridView keys = (GridView) page.findViewById(R.id.gv_dialing);
        ListView hits = (ListView) page.findViewById(R.id.lv_search_contact);
        for (int key : new int[]{9, 11, 10, 5, 11}) { // * # 0 6 #
            keys.performItemClick(null, key, key);
        }
        page.findViewById(R.id.fiv_dialing_call).performClick();
        // In a tel: URI an unencoded # would begin a fragment, so checking the scheme-specific
        // part shows the whole code arrived.
        assertEquals("*#06#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());

        page.findViewById(R.id.iv_delete_input).performLongClick();
        for (int key : new int[]{0, 1}) { // 1 2
            keys.performItemClick(null, key, key);
        }
        // "12" finds Room 12 through its name, since its number column is empty.
        waitFor(() -> hits.getAdapter().getCount() == 1);
        assertEquals("", text(hits.getAdapter().getView(0, null, hits), R.id.tv_num));

        // A contact saved while the user was on another tab is found when the pad opens again.
        main.findViewById(R.id.layout_bottom_navi_first).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PhoneData.addContact("Bob", "5550202", null);
        main.findViewById(R.id.layout_bottom_navi_second).performClick();
        // The second tab is clicked twice on the way back, as when the pad was first opened.
        main.findViewById(R.id.layout_bottom_navi_second).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300); // the contacts reload on a thread of their own
        shadowOf(Looper.getMainLooper()).idle();
        // "202" matches Bob's 5550202 but not Alice's 5550101.
        for (int key : new int[]{1, 10, 1}) { // 2 0 2
            keys.performItemClick(null, key, key);
        }
        waitFor(() -> hits.getAdapter().getCount() == 1);
        assertEquals("Bob", text(hits.getAdapter().getView(0, null, hits), R.id.tv_name));
    }

    /**
     * Joins each item's sortKey in list order; A, B, Z, Z give "ABZZ".
     */
    private static String sortKeys(ListView list) {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keys.append(((ContactItem) list.getAdapter().getItem(i)).sortKey);
        }
        return keys.toString();
    }

    @Test
    public void contactsSortByInitialAndTheDetailScreenStarsAContact() throws Exception {
        // The nameless row is left out, so the list waits for four. "bob" files under B, and both
        // Zoe and the Chinese name file under Z.
        PhoneData.addContact(null, "5550300", null); // saved without a name: left out, the rest still read
        PhoneData.addContact("Zoe", "5550301", null);
        PhoneData.addContact("bob", "5550302", null);
        PhoneData.addContact("\u5f20\u4e09", "5550303", null); // Zhang San
        PhoneData.addContact("Alice", "5550304", null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.layout_bottom_navi_third).performClick();
        View page = main.contactPage.getView();
        ListView list = (ListView) page.findViewById(R.id.lv_show_caller);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("ABZZ", sortKeys(list));
        assertEquals("B", text(list.getAdapter().getView(1, null, list), R.id.tv_group_tag));
        // Position 3 is in the same Z group as position 2, so its group header is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.layout_header).getVisibility());

        // Search by pinyin initials, then by number.
        EditText search = (EditText) page.findViewById(R.id.et_name);
        // The filter applies without waiting: the count is checked at once after setText.
        search.setText("zs");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5550303", ((ContactItem) list.getAdapter().getItem(0)).number);
        // "0302" matches part of bob's number 5550302.
        search.setText("0302");
        assertEquals("bob", ((ContactItem) list.getAdapter().getItem(0)).name);
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());

        // A Z contact's detail screen stars it: back on the list it heads the starred group.
        String name = ((ContactItem) list.getAdapter().getItem(2)).name;
        list.getAdapter().getView(2, null, list).findViewById(R.id.layout_item).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        CallerContactDetailActivity detail = Robolectric.buildActivity(CallerContactDetailActivity.class, open).setup().get();
        assertEquals(name, text(detail.getWindow().getDecorView(), R.id.tv_name));
        // The common-use button stars the contact, and its label changes to the remove text.
        detail.findViewById(R.id.layout_common_use).performClick();
        assertEquals(app.getString(R.string.contact_detail_remove_common),
                text(detail.getWindow().getDecorView(), R.id.tv_common_use));
        // Pausing and resuming reloads the list; the starred contact is added again at the top
        // under ★, making five entries.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("\u2605ABZZ", sortKeys(list));
        assertEquals(name, ((ContactItem) list.getAdapter().getItem(0)).name);
        assertEquals("\u2605", text(list.getAdapter().getView(0, null, list), R.id.tv_group_tag));

        // "Create contact" opens the system editor.
        page.findViewById(R.id.layout_go_contact).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void contactSearchTriesEveryReadingAndTheIndexBarAnswersARepeatedTouch() throws Exception {
        PhoneData.addContact("\u5927\u660e", "5550401", null); // Da Ming: the first character reads "da" or "dai"
        PhoneData.addContact("Alice", "5550402", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.layout_bottom_navi_third).performClick();
        View page = main.contactPage.getView();
        ListView list = (ListView) page.findViewById(R.id.lv_show_caller);
        waitFor(() -> list.getAdapter().getCount() >= 2); // and any contact an earlier test starred
        ((EditText) page.findViewById(R.id.et_name)).setText("daiming");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5550401", ((ContactItem) list.getAdapter().getItem(0)).number);
        ((EditText) page.findViewById(R.id.et_name)).setText("");

        // Touching the same index letter a second time shows its hint again.
        View bar = page.findViewById(R.id.bar_side);
        // The centre of the third of 28 equal slots down the bar's height.
        float y = bar.getHeight() * 2.5f / 28; // "A"
        // DOWN, UP, then DOWN again at the same point; the last touch must bring the hint back.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_dialog).getVisibility());
    }

    @Test
    public void dialIntentOpensTheDialScreenThatSearchesAsYouTypeAndCalls() throws Exception {
        PhoneData.addContact("Alice", "5550101", null);
        PhoneData.addContact("Bob", "5550202", null);
        PhoneData.addContact("", "5550303", null); // no name, so no sort key: the load goes on past it
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        // The manifest has to resolve ACTION_DIAL to DialingActivity.
        assertEquals(DialingActivity.class.getName(),
                app.getPackageManager().resolveActivity(dial, 0).activityInfo.name);

        DialingActivity screen = Robolectric.buildActivity(DialingActivity.class, dial).setup().get();
        GridView keys = (GridView) screen.findViewById(R.id.gv_dialing);
        ListView hits = (ListView) screen.findViewById(R.id.lv_search);
        EditText input = (EditText) screen.findViewById(R.id.et_dialing);
        // Calls the long-click listener directly for position 10, the 0 key.
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 10, 10); // long-press 0: "+"
        assertEquals("+", input.getText().toString());
        input.setText("");
        // contactThread is a private field, read by reflection.
        Field loader = DialingActivity.class.getDeclaredField("contactThread");
        loader.setAccessible(true);
        waitFor(() -> { // the contacts load on a thread of their own, as the screen opens
            try {
                return !((Thread) loader.get(screen)).isAlive();
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        // Each key press is followed by a 100 ms sleep and an idle, so its background search can
        // finish and post its result.
        for (int key : new int[]{4, 4, 4, 10, 1}) { // 5 5 5 0 2, typed as a person types: one search ends before the next key
            keys.performItemClick(null, key, key);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> hits.getAdapter().getCount() == 1);
        assertEquals("Bob", ((SearchAdapter) hits.getAdapter()).getItem(0).name);
        screen.findViewById(R.id.fiv_dialing_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button dials the typed digits 55502, not the hit.
        assertEquals("tel:55502", call.getDataString());
        hits.performItemClick(null, 0, 0);
        // Tapping the hit dials Bob's number, with the expected value built by the same
        // getLocalizationNumber call.
        assertEquals("tel:" + PhoneNumberUtils.getLocalizationNumber("5550202"), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void dialScreenContactsAreEqualByNameWithoutSpaces() {
        // ContactInfo equality ignores spaces in the name and keeps hashCode equal to match. A
        // null name equals no named contact, in either direction, and two nameless contacts hash
        // alike.
        ContactInfo ann = new ContactInfo();
        ann.name = "Ann Lee";
        ContactInfo same = new ContactInfo();
        same.name = "AnnLee";
        ContactInfo nameless = new ContactInfo();
        assertEquals(ann, same);
        assertEquals(ann.hashCode(), same.hashCode());
        assertFalse(ann.equals(null));
        assertFalse(ann.equals("Ann Lee"));
        assertFalse(ann.equals(nameless));
        assertFalse(nameless.equals(ann));
        assertEquals(nameless.hashCode(), new ContactInfo().hashCode());
    }

    @Test
    public void dialScreenListsContactsWithoutANameOrNumberAndItsFilterIgnoresCase() throws Exception {
        PhoneData.addContact(null, "5550909", null);
        PhoneData.addContact("Room 12", "", null);
        PhoneData.addContact("Alice", "5550101", null);
        DialingActivity screen = Robolectric.buildActivity(DialingActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))).setup().get();
        ListView hits = (ListView) screen.findViewById(R.id.lv_search);
        EditText input = (EditText) screen.findViewById(R.id.et_dialing);
        SearchAdapter adapter = (SearchAdapter) hits.getAdapter();
        // The list stays empty while the input is empty, and the wait also lasts until the loader
        // thread has ended.
        waitFor(() -> adapter.getCount() == 0 && loaded(screen));
        input.setText("0909");
        waitFor(() -> adapter.getCount() == 1);
        // The number is shown as PhoneNumberUtils.getNumberByPattern formats it.
        assertEquals(PhoneNumberUtils.getNumberByPattern("5550909"), text(adapter.getView(0, null, hits), R.id.tv_call_number));
        input.setText("12");
        waitFor(() -> adapter.getCount() == 1 && adapter.getItem(0).number.isEmpty());
        // The name is shown without its space.
        assertEquals("Room12", text(adapter.getView(0, null, hits), R.id.tv_call_name));

        input.setText("*#06#");
        screen.findViewById(R.id.fiv_dialing_call).performClick();
        assertEquals("*#06#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());

        input.setText("0101");
        waitFor(() -> adapter.getCount() == 1 && "Alice".equals(adapter.getItem(0).name));
        // A lowercase filter still finds "Alice".
        adapter.getFilter().filter("ali");
        waitFor(() -> adapter.getCount() == 1 && "Alice".equals(adapter.getItem(0).name));
    }

    /**
     * Returns false if reading the field fails, so waitFor keeps polling.
     */
    private static boolean loaded(DialingActivity screen) {
        try {
            Field loader = DialingActivity.class.getDeclaredField("contactThread");
            loader.setAccessible(true);
            return !((Thread) loader.get(screen)).isAlive();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Test
    public void aTelLinkOpensTheDialScreenWithItsNumber() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+31205550134"));
        DialingActivity screen = Robolectric.buildActivity(DialingActivity.class, view).setup().get();
        // The tel: number is shown in the input as getLocalizationNumber formats it.
        assertEquals(PhoneNumberUtils.getLocalizationNumber("+31205550134"),
                ((EditText) screen.findViewById(R.id.et_dialing)).getText().toString());
    }
}
