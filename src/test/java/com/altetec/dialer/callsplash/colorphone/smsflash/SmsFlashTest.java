/*
 * Exercises the SMS flash without a phone. pdu builds an SMS-DELIVER PDU, and receiveSms
 * broadcasts it as a received SMS. Inbox, registered under the sms authority, holds the rows the
 * app reads and records those it marks read. With the keyguard in restricted input mode the app
 * starts MessageReadActivity; otherwise it shows a bubble that is found among the window manager's
 * views. The reader works through the unread list kept by SmsInboxManager and the
 * MESSAGE_NO_READ_NUM count, which outlive each test along with the flash switch, so setUp and
 * tearDown reset them.
 */
package com.altetec.dialer.callsplash.colorphone.smsflash;

import static com.altetec.dialer.callsplash.colorphone.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.MessageFlashShowActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MessageReadActivity;
import com.altetec.dialer.callsplash.colorphone.entity.MessageIndex;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.SmsInboxManager;
import com.altetec.dialer.callsplash.colorphone.view.MessageFlashShowView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SMS flash: its settings screen, an incoming SMS (bubble or reader), and reading the unread messages. */
@RunWith(RobolectricTestRunner.class)
public class SmsFlashTest {

    private Application app;
    private Inbox inbox;

    @BeforeClass
    public static void server() {
        System.setProperty("colorphone.server", localserver.ApiServer.start(0));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        inbox = new Inbox();
        // A new Inbox each test starts with no rows, so earlier tests' messages are never
        // returned.
        ShadowContentResolver.registerProviderInternal("sms", inbox);
        // Clears the stored unread list so no message from an earlier test is shown.
        SmsInboxManager.getInstance().deleteAll();
        PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 0);
        PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", true);
    }

    /** Prefs and the database outlive the test in this JVM: leave the flash off and nothing unread. */
    @After
    public void tearDown() {
        PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", false);
        PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 0);
        SmsInboxManager.getInstance().deleteAll();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, 7-bit text; the text uses only characters GSM and ASCII share). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The address length is the number of digits, not bytes: "5550100" writes 7.
        out.write(from.length());
        out.write(0x81);
        // Packs two digits per byte, the first in the low nibble; an odd count pads the last high
        // nibble with 0xF. "5550100" gives 0x55, 0x05, 0x01, 0xF0.
        for (int i = 0; i < from.length(); i += 2) {
            int low = from.charAt(i) - '0';
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
        out.write(0x00);
        out.write(0x00);
        out.write(new byte[] {0x62, 0x21, 0x21, 0x02, 0x13, 0x00, 0x00}, 0, 7);
        // This length counts characters, not the packed bytes that follow.
        out.write(text.length());
        // Packs each character's low 7 bits right after the previous ones and writes a byte
        // whenever 8 bits are ready; leftover bits go out last. For "ab" (0x61, 0x62), acc is
        // 0x3161 after 'b', so 0x61 is written, and 0x31 remains with 6 bits and is written at the
        // end.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) out.write(acc & 0xFF);
        return out.toByteArray();
    }

    private void receiveSms(String from, String text) {
        // A single PDU goes in the pdus array, with the "3gpp" format that matches a GSM PDU. The
        // 1600 ms of looper time lets tasks posted with a delay up to that long run.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(from, text)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        idle(1600);
    }

    private View bubble() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Looks through every view added to the window manager and returns the first that contains
        // tv_num. It returns null once none does, which the first test uses to see the bubble
        // gone.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.tv_num) != null) return view;
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anSmsWithTheScreenUnlockedShowsTheBubbleWithItsCount() {
        // The row is added before the SMS is broadcast, so it is already in the provider when the
        // broadcast is handled.
        inbox.add(21, "5550100", "See you at eight");
        receiveSms("5550100", "See you at eight");

        View bubble = bubble();
        assertNotNull("the bubble is shown", bubble);
        // Both the bubble's number and the stored unread count show the one message.
        assertEquals("1", ((TextView) bubble.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(1, PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", 0));

        bubble.findViewById(R.id.layout_item).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("5550100", read.getStringExtra("RECEIVE_NUMBER"));
        // Tapping the item opens the reader for that sender and removes the bubble from the
        // window.
        assertEquals(null, bubble());
    }

    @Test
    public void anSmsWithTheScreenLockedOpensTheReaderWithSenderAndText() throws Exception {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Puts the keyguard in restricted input mode, the locked case, in which the reader opens
        // instead of the bubble.
        shadowOf(km).setinRestrictedInputMode(true);
        inbox.add(31, "5550177", "Running late");
        receiveSms("5550177", "Running late");

        Intent read = shadowOf(app).getNextStartedActivity();
        assertNotNull("the reader opens", read);
        assertEquals(MessageReadActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getBooleanExtra("NEED_ANIM", false));
        MessageReadActivity reader = Robolectric.buildActivity(MessageReadActivity.class, read).setup().get();
        // The sender is waited for rather than read at once after setup.
        waitFor(() -> "5550177".equals(text(reader, R.id.tv_display)));

        // Tapping the open area then brings up the message text alongside the number.
        reader.findViewById(R.id.layout_open_message).performClick();
        waitFor(() -> "Running late".equals(text(reader, R.id.tv_content)));
        assertEquals("5550177", text(reader, R.id.tv_number));
    }

    @Test
    public void leavingTheReaderKeepsTheMessagesNotYetShownAndCloseClearsThem() {
        // Two rows and two saved indexes, with the unread count set to match, as if both messages
        // had arrived.
        inbox.add(11, "5550111", "First one");
        inbox.add(12, "5550122", "Second one");
        SmsInboxManager.getInstance().saveIndex("5550111");
        SmsInboxManager.getInstance().saveIndex("5550122");
        PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 2);

        ActivityController<MessageReadActivity> first = Robolectric.buildActivity(MessageReadActivity.class).setup();
        // The reader starts with the index saved last; since another remains, it offers the next
        // message.
        assertEquals("Second one", text(first.get(), R.id.tv_content));
        assertEquals(app.getString(R.string.text_next_message), text(first.get(), R.id.tv_desc));
        // Back keeps the message not yet shown. The shown row's _id, 12, reaches Inbox.update as
        // the first selection argument.
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        assertEquals(1, PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", 0));
        assertEquals(1, SmsInboxManager.getInstance().getAll().size());
        assertTrue("the shown one is marked read", inbox.read.contains("12"));

        MessageReadActivity second = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        assertEquals("First one", text(second, R.id.tv_content));
        assertEquals("5550111", text(second, R.id.tv_number));
        // Close, unlike back, drops every remaining message and sets the count to 0.
        second.findViewById(R.id.iv_close).performClick();
        assertTrue(second.isFinishing());
        assertEquals(0, PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", -1));
        assertTrue(SmsInboxManager.getInstance().getAll().isEmpty());
    }

    @Test
    public void settingsSwitchTheFlashAndChooseItsAnimation() {
        // Starts with the flash off, animation type 0 and both MESSAGE_FLASH_SHOW flags false;
        // that is the state in which the dialogs below appear.
        PreferenceHelper.setBoolean("MESSAGE_FLASH_ON", false);
        PreferenceHelper.setInt("MESSAGE_FLASH_TYPE", 0);
        PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_FIRST_OPEN", false);
        PreferenceHelper.setBoolean("MESSAGE_FLASH_SHOW_EXIT_INTRO", false);
        MessageFlashShowActivity settings = Robolectric.buildActivity(MessageFlashShowActivity.class).setup().get();

        // Turning the switch on also brings up the first-open dialog, whose right button is then
        // pressed to go on.
        settings.findViewById(R.id.iv_switch).performClick();
        assertTrue(PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false));
        assertEquals(app.getString(R.string.message_flash_first_open_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        // Choosing ll_love stores type 1 and shows the blue mail icon.
        settings.findViewById(R.id.ll_love).performClick();
        assertEquals(1, PreferenceHelper.getInt("MESSAGE_FLASH_TYPE", 0));
        assertEquals(R.drawable.ico_mail_blue,
                shadowOf(((ImageView) settings.findViewById(R.id.iv_mail)).getDrawable()).getCreatedFromResId());

        // Leaving with the flash off offers it once more; "open" turns it back on.
        settings.findViewById(R.id.iv_switch).performClick();
        assertFalse(PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", true));
        settings.onBackPressed();
        // Back with the flash off does not leave. The dialog shown instead has a right button that
        // turns the flash back on.
        assertFalse(settings.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false));
    }

    @Test
    public void aFlashStoppedBeforeItsFirstStarAddsNoMore() throws Exception {
        // Stops the animation right after starting it. After 400 ms of real time, and after the
        // main looper runs everything due, the view must hold no children: nothing queued by
        // startAnim may add one after the stop.
        MessageFlashShowView flash = new MessageFlashShowView(app);
        flash.setMode(0);
        flash.startAnim(1);
        flash.stopAnim();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, flash.getChildCount());
    }

    /** Stands in for the SMS provider's inbox: rows put in by the test; marks rows read by _id. */
    public static class Inbox extends ContentProvider {
        /**
         * rows holds one array per message, in query's column order: date, address, body, read 0,
         * _id. read collects the values passed to update. Both lists are package-private so the
         * tests can use them.
         */
        final List<Object[]> rows = new ArrayList<>();
        final List<String> read = new ArrayList<>();

        void add(int id, String address, String body) {
            rows.add(new Object[] {System.currentTimeMillis(), address, body, 0, id});
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection, so every query returns all rows in the order
         * they were added.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Telephony.Sms.DATE, Telephony.Sms.ADDRESS,
                    Telephony.Sms.BODY, Telephony.Sms.READ, Telephony.Sms._ID});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        /**
         * Records only the first selection argument, which the reading test expects to be the
         * row's _id, and reports one row changed.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) {
            read.add(args[0]);
            return 1;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }
}
