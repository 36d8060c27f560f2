/*
 * Lists recent calls with one number and calls that number back when a row is tapped. initViews
 * reads the number from the intent, resolves a display name that falls back to the number, and
 * attaches an empty adapter. loadCallLogs then loads entries off the UI thread, preferring
 * call-log data passed in the intent and otherwise querying the latest entries for the number. The
 * entries are added on the UI thread, and the list is shown, or a no-data layout replaces it. Back
 * also starts MainActivity when its alive flag is false.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallHelper;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class CallerHistoryShowActivity extends BaseActivity {

    private final String TAG = "CallerHistoryShowActivity";
    /**
     * Loaded on a worker thread, then filled on the UI thread, where the adapter reads it.
     */
    private List<CallLogItem> callLogs = new ArrayList<>();
    /**
     * Upper limit for the call log query, which is used only when the intent carries no data.
     */
    private final int recentCallCount = 6;
    /**
     * From the contact_num extra; both the name lookup and the query use it.
     */
    private String contactNumber;
    /**
     * Shown on every row, since every row belongs to the same number.
     */
    private String contactName;
    private CallLogAdapter adapter;
    private ListView listView;

    /**
     * Runs before loadCallLogs, so the adapter exists when the loaded rows arrive.
     */
    private void initViews() {
        setPageTitle(R.string.call_log_recent);
        contactNumber = getIntent().getStringExtra("contact_num");
        contactName = CallFlashWindow.getInstance().getContactNameFromNumber(contactNumber);
        if (TextUtils.isEmpty(contactName)) {
            contactName = contactNumber;
        }

        adapter = new CallLogAdapter();
        listView = findViewById(R.id.lv_show);
        listView.setAdapter(adapter);

        // The list is still empty here, so this only draws an empty list.
        adapter.notifyDataSetChanged();
        findViewById(LinearLayout.class, R.id.layout_view_call_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call show row opens MainActivity without finishing this page.
                Intent intent = new Intent(CallerHistoryShowActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads off the UI thread through TaskScheduler.run, then hands the result to the UI thread,
     * which is the only place callLogs changes, so the adapter reads it on one thread.
     */
    private void loadCallLogs() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                List list = (List) getIntent().getSerializableExtra("call_log_data");
                // A null or empty intent list falls back to the query; for example, an empty
                // serialized list still queries up to 6 calls for the number.
                if (list == null || list.size() == 0) {
                    list = CallLogHelper.getInstance().getRecentCallLogs(recentCallCount, contactNumber);
                }
                // Copied into a final local so the inner Runnable can capture it.
                final List loaded = list;
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adding into the existing list keeps the list the adapter reads.
                        callLogs.addAll(loaded);
                        refreshList();
                    }
                });
            }
        });
    }

    /**
     * Runs once, after the single load. With rows it redraws the list; with none it hides the list
     * layout and shows the no-data layout.
     */
    private void refreshList() {
        if (callLogs.size() != 0) {
            adapter.notifyDataSetChanged();
        } else {
            findViewById(LinearLayout.class, R.id.layout_no_data).setVisibility(View.VISIBLE);
            findViewById(LinearLayout.class, R.id.layout_show).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes this page first; MainActivity is started only when its
        // static alive flag is false.
        if (!MainActivity.alive) {
            Intent intent = new Intent(CallerHistoryShowActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_history);
        initViews();
        loadCallLogs();
    }

    /**
     * Reads callLogs directly, so its count and items follow whatever the UI thread has added.
     */
    private class CallLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return callLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return callLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is bound only when a row is first inflated. Recycled rows keep it
            // and find their current item through the position tag set at the end of getView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_caller_history_item, null);
                bindItemClick(convertView);
            }
            final CallLogItem data = (CallLogItem) getItem(position);

            TextView nameView = ViewCache.get(convertView, R.id.tv_contactName);
            nameView.setText(contactName);

            int type = data.type;

            // Missed, incoming and outgoing calls each have an icon; any other call type uses the
            // incoming icon.
            if (type == CallLog.Calls.MISSED_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.iv_caller_status)).setImageResource(R.drawable.ico_caller_misscall);
            } else if (type == CallLog.Calls.INCOMING_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.iv_caller_status)).setImageResource(R.drawable.ico_caller_income);
            } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.iv_caller_status)).setImageResource(R.drawable.ico_caller_outbound);
            } else {
                ((ImageView) ViewCache.get(convertView, R.id.iv_caller_status)).setImageResource(R.drawable.ico_caller_income);
            }
            String time;
            // Today's calls show the localized "today" text plus hours and minutes; older calls
            // use the full time string.
            if (DateHelper.isToday(data.date)) {
                time = ResourceUtils.getString(R.string.call_detail_time_today) + (" ") + DateHelper.getHMTimeString(data.date);
            } else {
                time = DateHelper.getTimeString(data.date);
            }
            String location = PhoneNumberUtils.getNumberLocation(data.number);
            // An empty or null location is replaced by the unknown-location text after the time.
            if (TextUtils.isEmpty(location)) {
                ((TextView) ViewCache.get(convertView, R.id.tv_show_desc)).setText(time + " " + ResourceUtils.getString(R.string.text_contact_unknow_location));
            } else {
                ((TextView) ViewCache.get(convertView, R.id.tv_show_desc)).setText(time + " " + location);
            }
            ((LinearLayout) ViewCache.get(convertView, R.id.layout_item)).setTag(position);
            return convertView;
        }

        private void bindItemClick(View convertView) {
            LinearLayout itemLayout = ViewCache.get(convertView, R.id.layout_item);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position from the row's latest bind, so a recycled row
                    // calls the number it currently shows.
                    int index = (int) v.getTag();
                    CallLogItem data = (CallLogItem) getItem(index);
                    CallHelper.callback(ApplicationEx.getInstance(), data.number);
                }
            });
        }
    }
}
