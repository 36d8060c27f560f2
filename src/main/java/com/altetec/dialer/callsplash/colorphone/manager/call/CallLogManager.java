/*
 * Reads the device call log into cached lists by call type, and finds the type of the latest call
 * with a given number. loadCallLog is synchronized on the singleton and queries rows from the last
 * 90 days, newest first. It rebuilds the all, incoming, outgoing, missed and unanswered lists,
 * keeping at most 200 items, and flags completion through CallLogPrefs. It then posts a
 * ContactRequest on the EventBus. getCallLogType is a separate static query that matches a number
 * with formatting characters stripped, returning the type of its newest past call or -1.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.model.request.ContactRequest;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.phone.CallLogPrefs;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogManager {

	private static volatile CallLogManager instance;
	/**
	 * These lists share the same CallLogItem objects: each item loaded goes into allCalls and into
	 * at most one of the type lists.
	 */
	private ArrayList<CallLogItem> allCalls = new ArrayList<CallLogItem>();
	private ArrayList<CallLogItem> incomingCalls = new ArrayList<CallLogItem>();
	private ArrayList<CallLogItem> outgoingCalls = new ArrayList<CallLogItem>();
	private ArrayList<CallLogItem> missedCalls = new ArrayList<CallLogItem>();
    private ArrayList<CallLogItem> unansweredCalls = new ArrayList<CallLogItem>();
    private ArrayList<CallLogItem> blockedCalls = new ArrayList<CallLogItem>();
    private ArrayList<CallLogItem> voicemailCalls = new ArrayList<CallLogItem>();
	private HashMap<CallLogItem, Long> lastCallTimes = new HashMap<CallLogItem, Long>();
	private ContentObserver callLogObserver = null;
	/**
	 * Read once when the singleton is built, so ApplicationEx.getInstance() must already return
	 * the application by the first getInstance call.
	 */
	private Context context = ApplicationEx.getInstance().getBaseContext();

	private CallLogManager() {
	}

	/**
	 * isCallOver only travels into the posted ContactRequest. The query-complete flag is cleared
	 * first and set again only after a permitted query, so without READ_CALL_LOG it stays false
	 * while the event is still posted.
	 */
	public synchronized void loadCallLog(boolean isCallOver) {
	    Logger.d("CallLogManager", "loadcalllog daadda");
	    CallLogPrefs.setCallLogQueryCompleteState(this.context,false);
		Uri uri = Calls.CONTENT_URI;
		String[] cols = new String[] { CallLog.Calls._ID,
				CallLog.Calls.CACHED_PHOTO_ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
				CallLog.Calls.CACHED_LOOKUP_URI,
				CallLog.Calls.COUNTRY_ISO };

		// The window is 90L*24*60*60*1000 = 7,776,000,000 ms, which is beyond int range, so the L
		// suffix keeps the whole product in long arithmetic.
		long currentTime = System.currentTimeMillis();

		// only the last 90 days
		long firstDayTime = currentTime - 90L * 24 * 60 * 60 * 1000;

		boolean hasPermission = true;

		// Below Android M the permission is granted at install, so only M and later need the
		// runtime check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
			}
		}

		if (hasPermission) {
            Cursor cursor = this.context.getContentResolver().query(uri, cols, CallLog.Calls.DATE + ">?",
                    new String[]{firstDayTime + ""}, CallLog.Calls.DATE + " DESC");
            // An empty result empties the lists too; blocked and voicemail lists are never cleared
            // here.
            if (cursor != null) {
                allCalls.clear();
                incomingCalls.clear();
                outgoingCalls.clear();
                missedCalls.clear();
                unansweredCalls.clear();
            }
            if (cursor != null && cursor.getCount() > 0) {
                Logger.d("setCallLogChangeListrner", "查询cursor：cursor的个数" + cursor.getCount());
                cursor.moveToFirst();
                do {
                    // The cursor is sorted newest first, so stopping once 200 items are stored
                    // keeps the 200 most recent calls; rows that threw are not counted.
                    if (allCalls.size() >= 200) {
                        break;
                    }
                    // A row that fails to read or format is logged and skipped, and the loop goes
                    // on with the next row.
                    try {
                        int id = cursor.getInt(cursor.getColumnIndex(cols[0]));
                        String photoId = cursor.getString(cursor.getColumnIndex(cols[1]));
                        String number = cursor.getString(cursor.getColumnIndex(cols[3]));
                        String name = cursor.getString(cursor.getColumnIndex(cols[2]));
                        int numberType = cursor.getInt(cursor.getColumnIndex(cols[4]));
                        long date = cursor.getLong(cursor.getColumnIndex(cols[5]));
                        long duration = cursor.getLong(cursor.getColumnIndex(cols[6]));
                        int type = cursor.getInt(cursor.getColumnIndex(cols[7]));
                        CallLogItem item = new CallLogItem();
                        item.id = id;
                        item.photoId = photoId;
                        item.number = number;
                        item.name = name;
                        // TextUtils.isEmpty treats both a null and an empty cached name as having
                        // no name.
                        item.hasName = !TextUtils.isEmpty(name);
                        item.localizedNumber = PhoneNumberUtils.getLocalizationNumber(number);
                        item.typeName = getCallTypeName(numberType);
                        item.ymd = DateHelper.getYmdForTime(date, LocaleUtils.getLocale(context));
                        item.timeText = DateHelper.getHmdForTime(date, LocaleUtils.getLocale(context));
                        item.duration = duration;
                        item.type = type;
                        item.date = date;
                        // Incoming rows split by duration: with duration 0 a row lands in
                        // unansweredCalls, with 35 s in incomingCalls. Rejected rows also go to
                        // unansweredCalls, and any other type shows up only in allCalls.
                        if (item.type == Calls.INCOMING_TYPE) {
                            if (item.duration <= 0) {
                                unansweredCalls.add(item);
                            } else {
                                incomingCalls.add(item);
                            }
                        } else if (item.type == Calls.OUTGOING_TYPE) {
                            outgoingCalls.add(item);
                        } else if (item.type == Calls.MISSED_TYPE) {
                            missedCalls.add(item);
                        } else if (item.type == Calls.REJECTED_TYPE) {
                            unansweredCalls.add(item);
                        }
                        allCalls.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("calllogManager", "aa cursor:" + e.getMessage());

                    }
                } while (cursor.moveToNext());
            }
            CallLogPrefs.setCallLogQueryCompleteState(this.context,true);
            if (cursor != null) {
                cursor.close();
            }
        }
		// Posted on every call, even when permission was missing and nothing was loaded.
		EventBus.getDefault().post(new ContactRequest(null,true,isCallOver));
        Logger.d("setCallLogChangeListrner", "查询完毕,mAllCallList:" + allCalls.size()+",mInComingCallList:" + incomingCalls.size() + ",mOutGoingCallList:" + outgoingCalls.size() + ",mMissedCallList:" + missedCalls.size());
	}

	/**
	 * Maps the cached number type to a fixed label for mobile, work and home numbers; any other
	 * type, custom types included, yields null.
	 */
	private String getCallTypeName(int typecode) {
		String code = "";

		if (typecode == Phone.TYPE_MOBILE) {
			code = "手机";
		} else if (typecode == Phone.TYPE_WORK) {
			code = "公司";
		} else if (typecode == Phone.TYPE_HOME) {
			code = "住宅";
		} else {
			code = null;
		}

		return code;
	}

	/**
	 * The null check is repeated under the lock, so two threads racing here share one instance.
	 */
	public static CallLogManager getInstance() {
		if (null == instance) {
			synchronized (CallLogManager.class) {
				if (null == instance) {
					instance = new CallLogManager();
				}
				return instance;
			}
		}
		return instance;
	}

	/**
	 * Returns INCOMING_TYPE for an answered incoming call, REJECTED_TYPE for an incoming call with
	 * zero duration or a rejected call, or else OUTGOING_TYPE or MISSED_TYPE. It returns -1
	 * without permission, with no matching row, when the newest past row has another type, or when
	 * the query throws.
	 */
	public static int getCallLogType(String number) {
		number = PhoneNumberUtils.getNumberByPattern(number);
		Uri CALLS_URI = CallLog.Calls.CONTENT_URI;
		Context context = ApplicationEx.getInstance();
		String[] projection = new String[]{
				CallLog.Calls.DATE, CallLog.Calls.DURATION,
				CallLog.Calls.TYPE};
		//未授予权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String perStr = Manifest.permission.READ_CALL_LOG;
			if (ActivityCompat.checkSelfPermission(context, perStr) != PackageManager.PERMISSION_GRANTED) {
				return -1;
			}
		}
		Cursor cursor = null;
		long afterDay = System.currentTimeMillis();
		int callType = -1;
		try {
			// The selection strips ')', ' ', '(', '-' and the en dash from stored numbers and
			// matches by suffix: a stored "(555) 123-4567" becomes 5551234567, which LIKE %1234567
			// accepts.
			cursor = context.getContentResolver().query(
					CALLS_URI,
					projection,
					" REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(number,')',''),' ',''),'(',''),'-','') ,'–','') Like ?",
					new String[]{
							"%" + number
					}, CallLog.Calls.DATE + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					// Rows dated after the moment the method started are passed over, so the loop
					// reaches the newest row that is not in the future.
					if (date > afterDay) {
						continue;
					}
					// Columns are read by their position in the projection: index 2 is TYPE and
					// index 1 is DURATION.
					if (cursor.getInt(2) == CallLog.Calls.INCOMING_TYPE) //呼入
					{
						// an incoming call without duration counts as rejected
						callType = cursor
								.getInt(1) > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.REJECTED_TYPE;
						break;
					}
					if (cursor.getInt(2) == CallLog.Calls.OUTGOING_TYPE)  //呼出
					{
						callType = CallLog.Calls.OUTGOING_TYPE;
						break;
					}
					if (cursor.getInt(2) == CallLog.Calls.MISSED_TYPE)
					{
						/* 未接来电 */
						callType = CallLog.Calls.MISSED_TYPE;
						break;
					}
					if (cursor.getInt(2) == CallLog.Calls.REJECTED_TYPE)
					{
						/* 拒接 */
						callType = CallLog.Calls.REJECTED_TYPE;
						break;
					}

					// the latest past call has another type
					break;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the query succeeded or threw, so the cursor is closed on every path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return callType;
	}
}
