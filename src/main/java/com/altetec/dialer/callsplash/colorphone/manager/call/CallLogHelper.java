/*
 * Keeps a single shared helper that reads, filters and adds entries in the system call log and
 * looks up contact names by phone number. getCallLogList is the base query: it returns at most 200
 * entries from the last 90 days, in the provider's default order, and the duration and recent-call
 * lookups scan that list for the first entry whose number matches once whitespace is removed.
 * getNameByNumber queries the contacts provider on its own and only when contacts may be read.
 * addCallToLog writes a new entry whose cached name carries an extra tag string.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallLogHelper {

    private static CallLogHelper instance;
    private Context context = ApplicationEx.getInstance();

    private CallLogHelper() {
    }

    /**
     * Collects every run of digits and drops everything else, so "+1 (555) 123" becomes "1555123".
     * The empty matches that "\d*" yields between non-digits are skipped, and null or blank input
     * gives "".
     */
    private String extractDigits(String number) {
        if (number == null || number.trim().length() == 0) {
            return "";
        }
        number = number.trim();
        String reg = "\\d*";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(number);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            if (!"".equals(matcher.group())) {
                sb.append(matcher.group());
            }
        }
        return sb.toString();
    }


    /**
     * Lazily creates the single instance under a class lock, so concurrent first calls still share
     * one object.
     */
    public static CallLogHelper getInstance() {
        synchronized (CallLogHelper.class) {
            if (instance == null) {
                instance = new CallLogHelper();
            }
        }
        return instance;
    }

    public void addCallToLog(String phoneNumber, String name, long duration, int callType, long date) {
        // The tag resource is appended to whatever name is passed, so a null name becomes the text
        // "null" followed by the tag.
        name = name + ResourceUtils.getString(R.string.fake_call_add_call_log_tag);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, phoneNumber);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, callType);
        // NEW set to 1 marks the entry as not yet seen, and the cached number type and label are
        // left neutral because no contact lookup is done here.
        values.put(CallLog.Calls.NEW, 1);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Returns the duration in seconds of the first matching entry, which is the most recent one
     * because the list is sorted newest first; 0 means no match in the window, which cannot be
     * told apart from a zero-length call.
     */
    public long getCallDuration(String phoneNumber) {
        List<CallLogItem> callLogs = new ArrayList<>();

        callLogs.addAll(getCallLogList());
        for (CallLogItem logItem : callLogs) {
            if (logItem.number.replaceAll("\\s*", "").equals(phoneNumber.replaceAll("\\s*", ""))) {
                return logItem.duration;
            }
        }
        return 0;
    }

    public List<CallLogItem> getCallLogList() {
        Uri uri = CallLog.Calls.CONTENT_URI;
        List<CallLogItem> list = new ArrayList<>();
        // The 24L makes the product a long: 86,400,000 ms per day times 90 is 7,776,000,000, which
        // is larger than the int maximum of about 2.1 billion.
        final long dayOffset = 1000 * 60 * 60 * 24L * 90;
        long endDate = System.currentTimeMillis() - dayOffset;

        Cursor cursor = null;
        try {
            // DEFAULT_SORT_ORDER sorts by date descending, so the 200-entry cap below keeps the
            // newest calls.
            cursor = ApplicationEx.getInstance().getContentResolver().query(uri,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.CACHED_PHOTO_ID, CallLog.Calls.CACHED_NAME,
                            CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                            CallLog.Calls.CACHED_LOOKUP_URI, CallLog.Calls.COUNTRY_ISO,},
                    "date>?", new String[]{endDate + ""}, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CallLogItem item = new CallLogItem();
                    item.id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
                    item.photoId = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                    item.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    item.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    item.localizedNumber = PhoneNumberUtils.getLocalizationNumber(item.number);
                    item.date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                    item.type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    item.ymd = DateHelper.getYmdForTime(item.date, LocaleUtils.getLocale(context));
                    item.duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    list.add(item);
                    // At most 200 entries are returned, even when more calls fall inside the
                    // 90-day window.
                    if (list.size() >= 200) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing call-log permission, is only logged, so callers get
            // an empty or partial list rather than an exception.
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the display name of a matching contact, or "" when the number is empty, contacts may
     * not be read, or no row fits.
     */
    public String getNameByNumber(String number) {
        final Context context = ApplicationEx.getInstance();
        String callerName = "";
        // The query is only run with a non-empty number and, from API 23 on, a granted
        // READ_CONTACTS permission; otherwise "" is returned.
        if (!TextUtils.isEmpty(number)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED))) {
            // Strips ')', ' ', '(' and '-' from each stored number before the LIKE, so "(555)
            // 123-4567" is compared as "5551234567".
            String selection
                    = "REPLACE(REPLACE(REPLACE(REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",')',''),' ',''),'(',''),'-','') Like ?";
            Cursor cursorC = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, selection,
                    new String[]{"%" + number},  // 模糊查询
                    null);
            if (cursorC != null) {
                if (cursorC.moveToFirst()) {
                    while (true) {
                        String tmpPhone = cursorC.getString(0);
                        tmpPhone = extractDigits(tmpPhone);
                        // The length difference compares the stored number's digits with the raw
                        // searched string, whose non-digit characters still count.
                        String myPhone = number;
                        // accept the first contact whose digit count is close to the searched number
                        if (Math.abs(tmpPhone.length() - myPhone.length()) > 5) {
                            if (cursorC.moveToNext()) {
                                continue;
                            }
                            callerName = "";
                            break;
                        } else {
                            callerName = cursorC.getString(1);
                            break;
                        }
                    }
                }
                cursorC.close();
            }
        }
        return callerName;
    }

    /**
     * Same match as getCallDuration, but -1 signals that no entry in the window matched, so a
     * zero-length call can be told apart from a missing one.
     */
    public long getOutGoingCallDuration(String number) {
        List<CallLogItem> callLogs = new ArrayList<>();
        callLogs.addAll(getCallLogList());
        for (CallLogItem logItem : callLogs) {
            if (logItem.number.replaceAll("\\s*", "").equals(number.replaceAll("\\s*", ""))) {
                return logItem.duration;
            }
        }
        return -1;
    }

    /**
     * Collects matches newest first. The size check runs after each add and breaks only once the
     * size passes logCount, so with logCount 3 up to 4 entries are returned.
     */
    public List<CallLogItem> getRecentCallLogs(int logCount, String number) {
        List<CallLogItem> callLog = new ArrayList<>();
        List<CallLogItem> newcallLog = new ArrayList<>();
        callLog.addAll(getCallLogList());
        for (CallLogItem calllogItem : callLog) {
            if (calllogItem.number.replaceAll("\\s*", "").equals(number.replaceAll("\\s*", ""))) {
                newcallLog.add(calllogItem);
                if (newcallLog.size() > logCount) {
                    break;
                }
            }
        }
        return newcallLog;
    }
}
