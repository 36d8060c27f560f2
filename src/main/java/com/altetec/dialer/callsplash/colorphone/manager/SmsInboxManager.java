/*
 * Reads recent SMS from the system inbox provider and keeps a LiteOrm table of MessageIndex rows
 * that tie a sender number to an inbox message id and date, plus a read flag. saveIndex looks up
 * the newest matching inbox message for a number and stores the index. updateReadStatus flags an
 * index, updateCache then deletes the flagged rows and marks their inbox messages read, and
 * updateReplyStatus drops all rows for a number. Every lookup by address or id reloads the inbox
 * through loadInboxSms instead of keeping a cache.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.bean.SmsEntry;
import com.altetec.dialer.callsplash.colorphone.entity.MessageIndex;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsInboxManager {

    private Context context;

    private static SmsInboxManager instance = null;

    private SmsInboxManager() {
        context = ApplicationEx.getInstance();
    }

    /**
     * Returns the _ID of the first message whose address equals the string exactly, which under
     * the date-descending sort is the newest in the loaded set, or -1 when none match.
     */
    private int findIdByAddress(String address) {
        List<SmsEntry> datas = loadInboxSms();
        for (SmsEntry smsEntry : datas) {
            if (smsEntry.address.equals(address)) {
                return smsEntry.id;
            }
        }
        return -1;
    }

    /**
     * Loads at most 200 inbox messages from the last 90 days, newest first.
     */
    private List<SmsEntry> loadInboxSms() {
        Uri inboxUri = Telephony.Sms.Inbox.CONTENT_URI;
        List<SmsEntry> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        // The 90L literal keeps the math in long; 90 days is 7,776,000,000 ms, which would
        // overflow an int.
        long ninetyDays = 90L * 24 * 60 * 60 * 1000;
        long bound = now - ninetyDays;
        String[] columns = new String[] { Telephony.Sms.DATE,
                Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.READ,
                Telephony.Sms._ID };
        Cursor csr = null;
        try {
            // The cutoff is bound as a selection argument, so only rows with DATE after it are
            // returned.
            csr = ApplicationEx.getInstance().getContentResolver().query(inboxUri, columns, Telephony.Sms.DATE + ">?",
                            new String[]{bound+""}, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
            if (csr != null) {
                while (csr.moveToNext()) {
                    SmsEntry entry = new SmsEntry();
                    entry.address = csr.getString(csr
                            .getColumnIndex(Telephony.Sms.ADDRESS));
                    entry.date = csr.getLong(csr
                            .getColumnIndex(Telephony.Sms.DATE));
                    entry.body = csr.getString(csr
                            .getColumnIndex(Telephony.Sms.BODY));
                    entry.id = csr.getInt(csr
                            .getColumnIndex(Telephony.Sms._ID));
                    list.add(entry);
                    // Stops after 200 rows, so older messages inside the 90 days are never seen by
                    // the lookups.
                    if (list.size() >= 200) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A query failure is logged, and the rows read so far are returned, possibly none.
            Logger.error(e);
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
        return list;
    }

    /**
     * Same scan as findIdByAddress but returns the message date in ms, or -1.
     */
    private long findDateByAddress(String address) {
        List<SmsEntry> datas = loadInboxSms();
        for (SmsEntry smsEntry : datas) {
            if (smsEntry.address.equals(address)) {
                return smsEntry.date;
            }
        }
        return -1;
    }

    public static SmsInboxManager getInstance() {
        if (instance == null) {
            synchronized (SmsInboxManager.class) {
                instance = new SmsInboxManager();
            }
        }
        return instance;
    }

    public void deleteAll() {
        DatabaseManager.getInstance().liteOrm().deleteAll(MessageIndex.class);
    }

    public List<MessageIndex> getAll() {
        return DatabaseManager.getInstance().liteOrm().query(MessageIndex.class);
    }

    /**
     * Returns null when the id is not among the loaded recent rows.
     */
    public SmsEntry getSmsData(int id) {
        SmsEntry finalEntry = null;
        List<SmsEntry> datas = loadInboxSms();
        for (SmsEntry smsEntry : datas) {
            if (smsEntry.id == id) {
                finalEntry = smsEntry;
                break;
            }
        }
        return finalEntry;
    }

    /**
     * Opens a compose screen for the number; if that start fails, it launches the app named by the
     * secure setting sms_default_application, doing nothing when that app has no launch intent.
     */
    public void goToSendSMS(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + PhoneNumberUtils.getLocalizationNumber(number)));
            this.context.startActivity(intent);
        } catch (Exception localException) {
            try {
                String currentDefaultSmsPackageName = Settings.Secure.getString(this.context.getContentResolver(),"sms_default_application");
                Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(currentDefaultSmsPackageName);
                if (intent != null) {
                    this.context.startActivity(intent);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Sets READ to 1 on the inbox row with that _ID; an id with no row updates nothing.
     */
    public void markRead(int id) {
        Uri inboxUri = Telephony.Sms.Inbox.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);

        context.getContentResolver().update(inboxUri,
                values,
                Telephony.Sms._ID + "= ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * True while at least one index row is stored.
     */
    public boolean needAlive() {
        return getAll().size() > 0;
    }

    /**
     * Loads the inbox twice, once for the id and once for the date; both are -1 when the number
     * has no message in the loaded set.
     */
    public void saveIndex(String phoneNumber) {
        final MessageIndex index = new MessageIndex();
        index.number = phoneNumber;
        index.read = false;
        index.indexId = findIdByAddress(phoneNumber);
        index.timestamp = findDateByAddress(phoneNumber);

        final LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        liteOrm.save(index);
    }

    /**
     * Only rows already flagged read are removed, and each removal also marks the matching inbox
     * message read.
     */
    public void updateCache() {
        final LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        List<MessageIndex> indexList = getAll();
        for (MessageIndex index : indexList) {
            if (index.read) {
                liteOrm.delete(index);
                markRead(index.indexId);
            }
        }
    }

    public void updateReadStatus(MessageIndex messageIndex) {
        // Persists the read flag so the next updateCache removes this row.
        messageIndex.read = true;
        final LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        liteOrm.save(messageIndex);
    }

    /**
     * Deletes every index row with this number, not only the given object.
     */
    public void updateReplyStatus(MessageIndex messageIndex) {
        final LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        String number = messageIndex.number;
        liteOrm.delete(new WhereBuilder(MessageIndex.class)
                .where("number = ?", new String[] {number}));
    }

    public void updateReplyStatus(String number) {
        final LiteOrm liteOrm = DatabaseManager.getInstance().liteOrm();
        liteOrm.delete(new WhereBuilder(MessageIndex.class)
                .where("number = ?", new String[] {number}));
    }
}
