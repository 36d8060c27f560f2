/*
 * Edits the draft of a fake call and lists the calls already scheduled. The draft (suggested photo
 * index, photo URI, name, number) lives in FakeCallPrefs: loadDraft reads it into fields on create
 * and on every resume, refreshPhotoAndFields paints it, onPause writes the typed name and number
 * back, and the contact picker writes its choice there so the next resume shows it. loadTasks
 * fills the shared tasks list from FakeCallScheduler off the UI thread, TaskAdapter renders it,
 * and a FakeCallTasksChangedEvent reloads it. Tapping a future task opens its countdown page, and
 * a long press offers to delete it.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.entity.FakeCallTask;
import com.altetec.dialer.callsplash.colorphone.event.fakecall.FakeCallTasksChangedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallCatalog;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallPrefs;
import com.altetec.dialer.callsplash.colorphone.manager.alarm.FakeCallScheduler;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.ListViewForScrollView;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;
import com.altetec.dialer.callsplash.colorphone.view.dialog.GenericDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FakeCallStartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 when no suggested photo is chosen; otherwise a drawable id looked up from the saved
     * index.
     */
    private int suggestPhotoResId;
    private Uri photoUri;
    private String contactName;
    private String contactNumber;
    /**
     * True when the draft holds no photo, name or number; the page then shows a default photo, a
     * placeholder name and an example number.
     */
    private boolean isPrivateNumber;
    private ListViewForScrollView scheduleList;
    private EditText nameInput;
    private EditText numberInput;
    private TaskAdapter adapter;
    /**
     * Read by the adapter and changed by the reload and the delete dialog; it is changed in place
     * and never reassigned, so the adapter always sees the current contents.
     */
    private List<FakeCallTask> tasks = new ArrayList<FakeCallTask>();

    /**
     * Clears focus from both inputs and closes the keyboard for each window token, so a refresh
     * does not leave the keyboard open over the text it sets.
     */
    private void hideSoftInput() {
        nameInput.clearFocus();
        numberInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
    }

    private void initViews() {
        setPageTitle(R.string.text_fake_call);
        scheduleList = findViewById(ListViewForScrollView.class, R.id.layout_schedule_list);
        nameInput = findViewById(EditText.class, R.id.et_name);
        numberInput = findViewById(EditText.class, R.id.et_number);
        adapter = new TaskAdapter();
        scheduleList.setAdapter(adapter);
        refreshPhotoAndFields();
    }

    private void refreshPhotoAndFields() {
        hideSoftInput();
        // Private mode ignores any saved photo and fills both inputs with placeholder text.
        if (isPrivateNumber) {
            findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
            findViewById(CircleImageView.class, R.id.iv_photo)
                    .setImageResource(R.drawable.ic_photo_triumph);
            nameInput.setText(ResourceUtils.getString(R.string.fake_call_name_private_number));
            numberInput.setText(R.string.text_contact_example_number);
        } else {
            // The photo comes from the picked contact photo URI, else from the suggested drawable,
            // else from the default picture; the view is made visible in every branch.
            if (photoUri != null && !TextUtils.isEmpty(photoUri.toString())) {
                findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
                findViewById(CircleImageView.class, R.id.iv_photo).setImageURI(photoUri);
            } else if (suggestPhotoResId != -1) {
                findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
                findViewById(CircleImageView.class, R.id.iv_photo)
                        .setImageResource(suggestPhotoResId);
            } else {
                findViewById(R.id.iv_photo).setVisibility(View.VISIBLE);
                findViewById(CircleImageView.class, R.id.iv_photo)
                        .setImageResource(R.drawable.ic_photo_triumph);
            }
            // An empty saved value leaves its input as it is, so text typed earlier is not wiped.
            if (!TextUtils.isEmpty(contactName)) {
                findViewById(TextView.class, R.id.et_name).setText(contactName);
            }
            if (!TextUtils.isEmpty(contactNumber)) {
                findViewById(TextView.class, R.id.et_number).setText(contactNumber);
            }
        }
    }

    private void loadDraft() {
        // Turns the saved index into a drawable id; -1 is treated below as no suggested photo.
        suggestPhotoResId = FakeCallCatalog.getInstance().getSuggestPhotoResId(
                FakeCallPrefs.getInstance().getCurrentSuggestPhotoIndex());
        photoUri = Uri.parse(FakeCallPrefs.getInstance().getCurrentPhotoUriString());
        contactName = FakeCallPrefs.getInstance().getCurrentName();
        contactNumber = FakeCallPrefs.getInstance().getCurrentNumber();
        // Starts the delayed reload of the task list; the private-number check below needs only
        // the draft fields.
        loadTasks();
        // For example, a draft with no index and an empty URI, name and number sets private mode;
        // any one value being present clears it.
        if (suggestPhotoResId == -1 && TextUtils.isEmpty(photoUri.toString())
                && TextUtils.isEmpty(contactName) && TextUtils.isEmpty(contactNumber)) {
            isPrivateNumber = true;
        } else {
            isPrivateNumber = false;
        }
    }

    private void loadTasks() {
        // Reloads tasks off the UI thread after 500 ms. The list the adapter shows is replaced on
        // the UI thread, where the views are updated.
        TaskScheduler.schedule(500L, new Runnable() {
            @Override
            public void run() {
                final List<FakeCallTask> loaded = FakeCallScheduler.getInstance().loadTasks();
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place, so the adapter keeps the same
                        // list object.
                        tasks.clear();
                        tasks.addAll(loaded);
                        // With no tasks, the intro block replaces the schedule block.
                        if (tasks.size() == 0) {
                            findViewById(R.id.layout_schedule).setVisibility(View.GONE);
                            findViewById(R.id.layout_intro).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_schedule).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_intro).setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            // The first time any tasks are shown, the long-press hint appears and
                            // the flag is stored so it is not shown again; the scroll view jumps
                            // to the bottom so the hint is in view.
                            if (!PreferenceHelper.getBoolean(
                                    "FAKE_CALL_LONG_PRESS_EVER_INTRO",
                                    false)) {
                                findViewById(R.id.layout_schedule_intro)
                                        .setVisibility(View.VISIBLE);
                                PreferenceHelper.setBoolean(
                                        "FAKE_CALL_LONG_PRESS_EVER_INTRO",
                                        true);
                                findViewById(ScrollView.class, R.id.layout_scroll_root)
                                        .fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    }
                });
            }
        });
    }

    private void bindClickListeners() {
        // Routes the photo, contact, create and hint views to this activity's onClick.
        bindClicks(new int[] {
                R.id.layout_add_photo,
                R.id.iv_choose_contact,
                R.id.tv_create_fake_call,
                R.id.layout_schedule_intro
        }, this);
    }

    private void openSuggestPage() {
        startActivity(new Intent(FakeCallStartActivity.this, FakeCallSuggestActivity.class));
    }

    private void pickContact() {
        // Request code 1201 ties the picker result to the handling in onActivityResult.
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pick, 1201);
    }

    private void createFakeCall() {
        boolean hasName = false;
        boolean hasNumber = false;
        // The name only has to be non-empty as typed, while the number is trimmed first, so a name
        // of spaces passes and a number of spaces does not.
        if (nameInput != null && !TextUtils.isEmpty(nameInput.getText().toString())) {
            hasName = true;
        }
        hasNumber = hasNumberInput();
        // The name is checked first, so when both are empty only the name tip shows.
        if (hasName && hasNumber) {
            startActivity(new Intent(FakeCallStartActivity.this, FakeCallCreateActivity.class));
        } else if (!hasName) {
            ToastUtils.showToast(R.string.tip_fake_call_need_input_name, Toast.LENGTH_SHORT);
        } else if (!hasNumber) {
            ToastUtils.showToast(R.string.tip_fake_call_need_input_number, Toast.LENGTH_SHORT);
        }
        // The click is logged whatever the outcome.
        Analytics.logEvent("FAKE_CALL - create_button_click");
    }

    private boolean hasNumberInput() {
        String number;
        // Returns false when the view is null, when reading the text throws, and when the text is
        // blank after trimming.
        if (numberInput != null) {
            number = null;
            try {
                number = numberInput.getText().toString().trim();
            } catch (Exception e) {
                return false;
            }
            if (!TextUtils.isEmpty(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1201 is handled; a cancelled pick changes nothing.
        if (requestCode == 1201 && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            Cursor cur = null;
            try {
                cur = getContentResolver().query(contactUri, null, null, null, null);
                // Reads the first contact row: phone flag, id, display name and photo columns.
                if (cur != null && cur.moveToFirst()) {
                    String hasNumber = cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoId = cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
                    String photoUri = cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                    String number = "";
                    // When HAS_PHONE_NUMBER is "1", every phone row of the contact is read and the
                    // last one wins, stripped of dashes, parentheses and spaces, e.g. "(555)
                    // 123-4567" becomes "5551234567"; otherwise the number stays empty.
                    if (hasNumber.equals("1")) {
                        Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + " = ?", new String[] {id}, null);
                        while (phones.moveToNext()) {
                            number = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replaceAll(
                                    "[-() ]", "");
                        }
                        phones.close();
                    }
                    // Overwrites the draft that onPause saved when the picker opened; Android
                    // calls onResume after onActivityResult, and its loadDraft and
                    // refreshPhotoAndFields then show the contact.
                    FakeCallPrefs.getInstance().saveCurrentName(name);
                    FakeCallPrefs.getInstance().saveCurrentPhotoUriString(photoUri);
                    FakeCallPrefs.getInstance().saveCurrentNumber(number);
                    Logger.d("contact", "name: " + name + ", photoId: " + photoId + ", number: " + number
                            + ", photoUri: " + photoUri);
                }
            } catch (Exception e) {
            } finally {
                // Errors while reading are swallowed, and the contact cursor is closed in every
                // case.
                if (cur != null) {
                    cur.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_photo:
                openSuggestPage();
                break;
            case R.id.iv_choose_contact:
                pickContact();
                break;
            case R.id.tv_create_fake_call:
                createFakeCall();
                break;
            case R.id.layout_schedule_intro:
                // Tapping the hint closes it; the stored flag already keeps it from coming back on
                // later loads.
                findViewById(R.id.layout_schedule_intro).setVisibility(View.GONE);
                break;
            case R.id.et_name:
                nameInput.requestFocus();
                break;
            case R.id.et_number:
                numberInput.requestFocus();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_fake_call_page);
        // loadDraft runs before initViews because refreshPhotoAndFields, called from there, paints
        // the fields loadDraft sets.
        loadDraft();
        initViews();
        bindClickListeners();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (callFrom("NOTIFY_FAKE_CALL")) {
            Analytics.logEvent("NOTIFY_CLICK - fake call weekend");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a background thread. loadTasks hops to the UI thread itself before touching views.
     */
    public void onEventAsync(FakeCallTasksChangedEvent event) {
        loadTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nameInput != null) {
            // Raw text is saved, including an empty string, so clearing an input clears that draft
            // value too.
            String name = nameInput.getText().toString();
            FakeCallPrefs.getInstance().saveCurrentName(name);
        }
        if (numberInput != null) {
            String number = numberInput.getText().toString();
            FakeCallPrefs.getInstance().saveCurrentNumber(number);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the draft each time the page comes back, picking up a contact or photo chosen on
        // another screen, and reloads the task list.
        loadDraft();
        refreshPhotoAndFields();
    }

    /**
     * Adapter over the shared tasks list; item ids are simply positions.
     */
    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a row is first inflated; they read the row's
            // position from the tag set at the end of getView, so a recycled row acts on the task
            // it currently shows.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.layout_fake_call_task_item, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        FakeCallTask task = (FakeCallTask) getItem(pos);
                        long currentTime = System.currentTimeMillis();
                        // taskId holds the call time in milliseconds, and only calls still in the
                        // future open the countdown. is_from_fake_page true tells
                        // FakeCallResultActivity not to schedule the call again, and
                        // fake_time_stamp gives it the absolute time.
                        if (task.taskId - currentTime >= 0) {
                            Intent intent = new Intent(FakeCallStartActivity.this, FakeCallResultActivity.class);
                            intent.putExtra("is_from_fake_page", true);
                            intent.putExtra("fake_time_stamp", task.taskId);
                            startActivity(intent);
                        }
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final int pos = (Integer) v.getTag();
                        // A confirmation dialog with no header, using the cancel and ok strings
                        // for the left and right buttons.
                        GenericDialog deleteDialog = new GenericDialog(FakeCallStartActivity.this);
                        deleteDialog.hideHeader();
                        deleteDialog.setLeftBtnText(ResourceUtils
                                .getString(R.string.text_cancel_upper));
                        deleteDialog.setRightBtnText(ResourceUtils
                                .getString(R.string.text_ok_upper));
                        deleteDialog.setContent(ResourceUtils
                                .getString(R.string.tips_to_delete_schedule_task));

                        deleteDialog.setListener(new GenericDialog.ButtonListener() {
                            @Override
                            public void onCancel() {}

                            @Override
                            public void onBtnClicked(boolean isOk) {
                                if (isOk == false) {
                                    // The delete branch drops the task at the row's position from
                                    // the list and from FakeCallScheduler by its taskId, hides the
                                    // schedule block once the list is empty and redraws the rows.
                                    synchronized (tasks) {
                                        FakeCallTask task = tasks.get(pos);
                                        tasks.remove(pos);
                                        FakeCallScheduler.getInstance().removeTask(task.taskId);
                                        Analytics.logEvent("FAKE_CALL - delete");
                                        if (tasks.size() == 0) {
                                            findViewById(R.id.layout_schedule).setVisibility(View.GONE);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        });
                        deleteDialog.show();
                        // Consumed, so the click does not also open the countdown over the dialog.
                        return true;
                    }
                });
            }
            FakeCallTask task = tasks.get(position);
            // task.duration is looked up here as a suggested photo index.
            int taskPhotoId = FakeCallCatalog.getInstance().getSuggestPhotoResId(task.duration);
            // Photo for a row: title parsed as a URI, else the suggested drawable, else the
            // default picture.
            if (!TextUtils.isEmpty(task.title)) {
                Uri photoUri = Uri.parse(task.title);
                ((CircleImageView) ViewCache.get(convertView, R.id.iv_photo)).setImageURI(photoUri);
            } else if (taskPhotoId != -1) {
                ((CircleImageView) ViewCache.get(convertView, R.id.iv_photo)).setImageResource(taskPhotoId);
            } else {
                ((CircleImageView) ViewCache.get(convertView, R.id.iv_photo)).setImageResource(
                        R.drawable.ic_photo_triumph);
            }
            // Shows subtitle, or avatarPath when subtitle is empty.
            String name = TextUtils.isEmpty(task.subtitle) ? task.avatarPath : task.subtitle;
            if (!TextUtils.isEmpty(name)) {
                ((TextView) ViewCache.get(convertView, R.id.tv_title)).setText(name);
            }
            // taskId is also the scheduled time, shown as a "MM/dd/yy" date and a 12-hour "hh:mm
            // a" time.
            long taskId = task.taskId;
            String date = DateHelper.getTimeString(taskId, "MM/dd/yy");
            ((TextView) ViewCache.get(convertView, R.id.tv_date)).setText(date);
            String time = DateHelper.getTimeString(taskId, "hh:mm a");
            ((TextView) ViewCache.get(convertView, R.id.tv_time)).setText(time);
            // The tag must be reset on every bind, since the click handlers read it.
            convertView.setTag(position);
            return convertView;
        }
    }
}
