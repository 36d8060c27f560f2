/*
 * Lets the user choose when a fake call should ring, either from a grid of preset delays or from
 * an exact month, day and time picked in SelectTimeLayout. Each path opens FakeCallResultActivity
 * and finishes. Presets labelled in seconds and the "now" option pass their amount as
 * "fake_time_diff". Minute presets and picked times pass an absolute "fake_time_stamp" instead,
 * and for longer waits they also register a task with FakeCallScheduler using the caller details
 * stored in FakeCallPrefs.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallPrefs;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallScheduler;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.view.SelectTimeLayout;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FakeCallCreateActivity extends BaseActivity {

    private final String tag = "FakeCallCreateActivity";

    private SelectTimeLayout selectTimeLayout;
    private GridView timeGrid;
    private List<TimeOption> timeOptions = new ArrayList<>();
    /**
     * These labels double as type tags: the adapter and the click handler compare each option's
     * label with them to decide how it is shown and sent.
     */
    private final String secondLabel = ResourceUtils.getString(R.string.second);
    private final String minuteLabel = ResourceUtils.getString(R.string.minute);
    private final String nowLabel = ResourceUtils.getString(R.string.fake_call_create_task_now);
    private TimeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_select_time);
        initViews();
    }

    private void initViews() {
        setPageTitle(R.string.fake_call_create_page_title);
        selectTimeLayout = findViewById(R.id.layout_select_time);
        selectTimeLayout
                .setTimePickListener(new SelectTimeLayout.TimePickListener() {
                    @Override
                    public void onSelectTime(int month, String day, String hour, String minute) {
                        // The calendar is cleared and filled from the current year, so seconds and
                        // milliseconds are 0. The picker's month is 1-based while Calendar's is
                        // 0-based, so month 3 becomes 2, which is March.
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        Calendar cal = Calendar.getInstance();
                        cal.clear();
                        cal.set(Calendar.YEAR, currentYear);
                        cal.set(Calendar.MONTH, month - 1);
                        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
                        cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
                        cal.set(Calendar.MINUTE, Integer.valueOf(minute));
                        long timeInterval = cal.getTimeInMillis() - System.currentTimeMillis();

                        // Anything less than 5 s ahead is rejected with a toast, and that includes
                        // times already past.
                        if (timeInterval < 5000) {
                            ToastUtils.showToast(R.string.tip_fake_call_time_is_invalid,
                                    Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(FakeCallCreateActivity.this,
                                    FakeCallResultActivity.class);
                            intent.putExtra("fake_time_stamp",
                                    cal.getTimeInMillis());
                            startActivity(intent);
                            // A scheduler task is created only when the call is more than 60 s
                            // away; times from 5 to 60 s ahead only start the result screen.
                            if (timeInterval > 60 * 1000) {
                                createTaskAt(cal.getTimeInMillis());
                            }
                            finish();
                        }
                    }
                });

        // The unit of amount follows the label: seconds for the first two options, minutes for the
        // next four. The order they are added in is the grid order.
        TimeOption second10 = new TimeOption(10, secondLabel);
        TimeOption second30 = new TimeOption(30, secondLabel);
        TimeOption minute1 = new TimeOption(1, minuteLabel);
        TimeOption minute5 = new TimeOption(5, minuteLabel);
        TimeOption minute15 = new TimeOption(15, minuteLabel);
        TimeOption minute30 = new TimeOption(30, minuteLabel);
        // The "now" option carries 3, which the click handler sends as a delay just like the
        // seconds presets.
        TimeOption now = new TimeOption(3, nowLabel);
        timeOptions.add(second10);
        timeOptions.add(second30);
        timeOptions.add(minute1);
        timeOptions.add(minute5);
        timeOptions.add(minute15);
        timeOptions.add(minute30);
        timeOptions.add(now);
        timeGrid = findViewById(R.id.gv_select_time);
        adapter = new TimeAdapter();
        timeGrid.setAdapter(adapter);
    }

    /**
     * The task uses whichever avatar, name and number are currently saved in FakeCallPrefs.
     */
    private void createTaskAt(long timestamp) {
        int avatarId = FakeCallPrefs.getInstance().getCurrentSuggestPhotoIndex();
        String avatarUrl = FakeCallPrefs.getInstance().getCurrentPhotoUriString();
        String name = FakeCallPrefs.getInstance().getCurrentName();
        String number = FakeCallPrefs.getInstance().getCurrentNumber();
        FakeCallScheduler.getInstance().createTask(avatarId, avatarUrl, name, number, timestamp);
    }

    /**
     * amount has no unit of its own; the label beside it decides whether it counts seconds or
     * minutes.
     */
    private class TimeOption {
        private int amount;
        private String label;

        private TimeOption(int amount, String label) {
            this.label = label;
            this.amount = amount;
        }
    }

    private class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timeOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return timeOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is bound only when a view is first inflated. Recycled views keep
            // it, and the position tag set below tells the listener which option the view now
            // shows.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.layout_fake_call_select_time, null);
                bindItemClick(convertView);
            }
            TimeOption choice = (TimeOption) getItem(position);
            if (choice.label.equals(secondLabel) || choice.label.equals(minuteLabel)) {
                ViewCache.get(convertView, R.id.tv_time_stamp).setVisibility(View.VISIBLE);
                ((TextView) ViewCache.get(convertView, R.id.tv_time_stamp))
                        .setText(choice.amount + choice.label);
            } else if (choice.label.equals(nowLabel)) {
                ViewCache.get(convertView, R.id.tv_time_stamp).setVisibility(View.VISIBLE);
                ((TextView) ViewCache.get(convertView, R.id.tv_time_stamp))
                        .setText(choice.label);
            }

            ((LinearLayout) ViewCache.get(convertView, R.id.layout_item)).setTag(position);
            return convertView;
        }

        private void bindItemClick(View convertView) {
            ((LinearLayout) ViewCache.get(convertView, R.id.layout_item))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tag is the position that getView stored last, so it stays
                            // correct after a view is recycled.
                            int position = (Integer) v.getTag();
                            TimeOption choice = timeOptions.get(position);
                            // Seconds presets and "now" send only the delay, for example 30 for
                            // the 30-second option, and never create a scheduler task.
                            if (choice.label.equals(secondLabel) || choice.label.equals(nowLabel)) {
                                Intent intent = new Intent(FakeCallCreateActivity.this,
                                        FakeCallResultActivity.class);
                                intent.putExtra("fake_time_diff", choice
                                        .amount);
                                startActivity(intent);
                                finish();
                            } else if (choice.label.equals(minuteLabel)) {
                                Intent intent = new Intent(FakeCallCreateActivity.this,
                                        FakeCallResultActivity.class);
                                // The time is rounded down to the whole minute. For example,
                                // 10:07:42 plus 5 minutes gives a task at 10:12:00, and the
                                // result screen counts down to that same time.
                                long currentTime =
                                        System.currentTimeMillis() / (60 * 1000) * 60 * 1000;
                                long callTime =
                                        currentTime + choice.amount * 60 * 1000;
                                intent.putExtra("fake_time_stamp", callTime);
                                // The 1-minute preset gets only the result screen; the 5, 15 and
                                // 30-minute presets also register a scheduler task at the rounded
                                // time.
                                if (choice.amount != 1) {
                                    createTaskAt(callTime);
                                }
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }
}
