/*
 * Runs a dial pad screen whose typed digits live-search the phone's contacts and place calls. A
 * background loader reads every phone contact into the volatile contacts list, and each edit of
 * the number field starts a search thread over that list. Results go to the main thread through
 * uiHandler, which fills searchResults for the SearchAdapter. Scrolling the results slides the
 * keypad down. The first call-button press afterwards brings it back, and later presses dial. The
 * contact load waits for READ_CONTACTS; it is retried from onPermissionGranted (code 203) and
 * onActivityResult (code 201), and those two also start the call-log load.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.phone.CallLogPrefs;
import com.altetec.dialer.callsplash.colorphone.util.common.PermissionUtils;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogManager;
import com.altetec.dialer.callsplash.colorphone.model.request.NumberHolder;
import com.altetec.dialer.callsplash.colorphone.contact.model.ContactInfo;
import com.altetec.dialer.callsplash.colorphone.view.caller.DialpadAdapter;
import com.altetec.dialer.callsplash.colorphone.view.caller.FontIconView;
import com.altetec.dialer.callsplash.colorphone.view.caller.SearchAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Each click, item click and long click on the keypad and the result list comes back to this
 * activity. It also gets permission results through the PermissionUtils callback.
 */
public class DialingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PermissionUtils.PermissionCallback {
    private ListView searchList;
    private GridView keypadGrid;
    private EditText numberInput;
    private DialpadAdapter keypadAdapter;
    private LinearLayout keypadLayout;
    private LinearLayout editLayout;
    private FontIconView callButton;
    private FontIconView closeButton;
    private SearchAdapter searchAdapter;
    /**
     * True once a scroll has slid the keypad off screen, and false again after the call button
     * brings it back. Both animations read it so they do not run twice in a row.
     */
    private boolean keypadHidden;
    private Thread contactThread;
    /**
     * Holds the newest search thread. Each search thread checks it against itself to find out
     * whether it has been replaced.
     */
    private volatile Thread searchThread;
    private final int modeNone = 0;
    private final int modeDial = 1;
    /**
     * Written by the loader thread and read by search threads. It is replaced as a whole list,
     * never changed in place, so a reader always sees one complete list.
     */
    private volatile List<ContactInfo> contacts = new ArrayList<>();
    /**
     * Updated only on the main thread, in uiHandler. This is the list handed to the SearchAdapter
     * in initViews.
     */
    private List<ContactInfo> searchResults = new ArrayList<>();

    private boolean callLogAllowed;

    /**
     * Created on the main thread, so its messages run there. What 0 delivers a search result list.
     * What 1 opens the system settings page for this app.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish() are dropped, so a late search result does not
            // touch views that are going away.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Cleared and refilled in place rather than replaced, so the adapter keeps the
                    // reference it was given.
                    searchResults.clear();
                    ArrayList<ContactInfo> searchList = (ArrayList<ContactInfo>) msg.obj;
                    searchResults.addAll(searchList);
                    searchAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    Logger.d("dialingActivity", "openSettingActivity");
                    PermissionUtils.openSettingActivity(DialingActivity.this);
                    break;
            }
        }
    };
    /**
     * Runs on a background thread and fills a new list, swapped in for contacts once complete, so
     * a search started meanwhile reads the previous list whole.
     */
    private Runnable loadContactsTask = new Runnable() {
        @Override
        public void run() {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // The cursor reads columns by position, so indexes 0 to 4 below must keep this order.
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
            //按照sort_key升序查詢
            Cursor cursor = getContentResolver().query(uri, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            // A new list each run, so a second run replaces the list rather than appending
            // duplicates.
            List<ContactInfo> loaded = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long contactID = cursor.getLong(0);
                        String contactName = cursor.getString(1);
                        String sortKey = cursor.getString(2);
                        //獲取首字母
                        String sortKeyNum = getSectionLetter(sortKey);
                        //獲取聯繫人號碼
                        String number = cursor.getString(3);
                        //獲取聯繫人頭像
                        String photoId = cursor.getString(4);
                        boolean hasPhoto = true;
                        // A photo id that is null or "0" counts as no photo.
                        if ("0".equals(photoId) || photoId == null) {
                            hasPhoto = false;
                        }
                        ContactInfo numberInfo = new ContactInfo();
                        numberInfo.contactId = contactID;
                        numberInfo.name = contactName;
                        numberInfo.sortLetter = sortKeyNum;
                        numberInfo.number = number;
                        numberInfo.photoId = photoId;
                        numberInfo.hasPhoto = hasPhoto;
                        Logger.d("ContactFragment", "numberInfo:" + numberInfo.name + "," + numberInfo.contactId);
                        loaded.add(numberInfo);
                    } while (cursor.moveToNext());
                }
                Logger.d("ContactFragment", "联系人总数:" + loaded.size());
            }
            // Publishes the finished list in one write. If the cursor is null, the list stays
            // empty.
            contacts = loaded;
            if (cursor != null && cursor.getCount() <= 0) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    };
    private Runnable loadCallLogTask=new Runnable() {
        @Override
        public void run() {
            CallLogManager.getInstance().loadCallLog(callLogAllowed);
        }
    };
    private Thread callLogThread;

    //获取拼音索引的字母
    private String getSectionLetter(String sortKey) {
        // Takes the first character of the sort key; an empty or null key (a contact saved
        // without a name) is listed under "#".
        String name = TextUtils.isEmpty(sortKey) ? "#" : sortKey.substring(0, 1).toUpperCase();
        // For example, a sort key "maria" gives "M", and a key starting with a digit or a
        // non-Latin character gives "#".
        if (name.matches("[A-Z]")) {//正则表达式 判断首字母是否是英文字母
            return name.toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Shows any number passed in the intent under "dialing_number", or else the number of its
     * tel: data, then loads contacts once READ_CONTACTS is held. From M on, a missing grant asks
     * for both contact permissions under request code 203 instead.
     */
    private void fillNumberAndLoadContacts() {
        // The extra wins over the intent data. For a tel:555 URI, getSchemeSpecificPart gives
        // "555".
        String number = getIntent().getStringExtra("dialing_number");
        if (number == null && getIntent().getData() != null) {
            number = getIntent().getData().getSchemeSpecificPart();
        }
        String phone = PhoneNumberUtils.getLocalizationNumber(number);
        if (!TextUtils.isEmpty(phone)){
            editLayout.setVisibility(View.VISIBLE);
            numberInput.setText(phone);
            numberInput.setSelection(phone.length());
            // Runs after setText, whose afterTextChanged sets the field focusable again, so the
            // field ends up not focusable until the next touch or edit.
            numberInput.setFocusable(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 联系人权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestMultiPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, this, 203);
            } else {
                // A loader still running is not started a second time, even though this method is
                // called again after each permission grant.
                if (contactThread == null || !contactThread.isAlive()) {
                    contactThread = new Thread(loadContactsTask);
                    contactThread.start();
                }
            }
        } else {
            if (contactThread == null || !contactThread.isAlive()) {
                contactThread = new Thread(loadContactsTask);
                contactThread.start();
            }
        }
    }
    /**
     * On M and later this returns silently without CALL_PHONE. Otherwise it tries ACTION_CALL,
     * then ACTION_DIAL, then an explicit dialer activity named by class. Each step runs only if
     * the one before threw.
     */
    private void callNumber(Uri number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        try {
            startActivity(new Intent(Intent.ACTION_CALL, number));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, number));
            } catch (Exception e1) {
                try {
                    Intent intent = new Intent();
                    intent.setData(number);
                    intent.setClassName("com.google.android.dialer", "com.android.dialer.DialtactsActivity");
                    startActivity(intent);
                } catch (Exception e3) {
                    Logger.e("ccaller", "callout exception e3: " + e3.getMessage());
                }
            }
        }
    }
    /**
     * Wires the result list, call button, number field, delete button and keypad. The
     * SearchAdapter is built over searchResults, so later searches only need to update that list.
     */
    private void initViews() {
        setPageTitle(R.string.dialing_page_title);

        searchList = findViewById(R.id.lv_search);
        searchList.setSelector(new ColorDrawable(getResources().getColor(R.color.color_transparent)));
        searchAdapter = new SearchAdapter(this, searchResults);
        searchList.setAdapter(searchAdapter);
        searchAdapter.setEditMode(true);
        searchAdapter.setHideDetails(false);
        searchList.setOnItemClickListener(this);
        setupScrollListener();
        callButton = findViewById(R.id.fiv_dialing_call);
        callButton.setOnClickListener(this);
        keypadGrid = findViewById(R.id.gv_dialing);
        keypadLayout = findViewById(R.id.layout_dialing);
        editLayout = findViewById(R.id.layout_dialing_edit);
        numberInput = findViewById(R.id.et_dialing);
        disableSoftInput();
        setupSearchListener();
        closeButton = findViewById(R.id.fiv_close_edittext_dialing);
        closeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the delete button clears the whole number and hides the field
                // row, while a short press removes one character in onClick.
                numberInput.setText("");
                editLayout.setVisibility(View.GONE);
                return true;
            }
        });
        closeButton.setOnClickListener(this);

        keypadGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        keypadGrid.setOnItemClickListener(this);
        keypadGrid.setOnItemLongClickListener(this);
        keypadAdapter = new DialpadAdapter(this);
        keypadGrid.setAdapter(keypadAdapter);
    }

    private void setupScrollListener() {
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs only when a scroll starts and the keypad is showing, so repeated scrolls do
                // not push it further down.
                if (scrollState != SCROLL_STATE_IDLE && !keypadHidden) {
                    float translationTo = keypadLayout.getTranslationY();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(keypadLayout, "translationY", translationTo, translationTo + keypadLayout.getHeight());
                    animator.setDuration(300);
                    float callTran = callButton.getTranslationX();
                    float screenwidth = ScreenUtils.getScreenWidth();
                    float callwidth = callButton.getWidth();
                    // Moves the call button right by half the screen minus its own width. For
                    // example, a 1080 px screen and a 150 px button give 540 - 150 = 390 px. The
                    // opposite move in onClick undoes exactly this.
                    ObjectAnimator callAnimtor = ObjectAnimator.ofFloat(callButton, "translationX", callTran, callTran+(screenwidth/2)-callwidth);
                    callAnimtor.setDuration(300);
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator).with(callAnimtor);
                    set.start();
                    callAnimtor.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callButton.setText(getBaseContext().getResources().getString(R.string.icon_ic_dialing_phone));
                            // The smaller size, 22, marks the side position. onClick sets 36 when
                            // the keypad comes back.
                            callButton.setTextSize(22.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    keypadHidden = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setupSearchListener() {
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The adapter gets the query with its spaces removed.
                searchAdapter.setSearchString(editable.toString().replace(" ",""));
                numberInput.setFocusable(true);
                // Empty text hides the list and starts no search. Earlier results stay in
                // searchResults until the next search posts.
                if (TextUtils.isEmpty(editable)) {
                    searchList.setVisibility(View.GONE);
                } else {
                    // Starting a new thread makes it the current search, which tells any earlier
                    // search still looping to stop and not post its result.
                    searchList.setVisibility(View.VISIBLE);
                    searchThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Takes one snapshot of the shared list, so a reload that finishes
                            // during the loop does not change what this search goes through.
                            List<ContactInfo> contacts = DialingActivity.this.contacts;
                            ArrayList<ContactInfo> searchNumInfos = new ArrayList<ContactInfo>();
                            for (int i = 0; i < contacts.size(); i++) {
                                if (searchThread != this) {
                                    Logger.d("dialingActivity", "search replaced");
                                    break;
                                }
                                String contactName = contacts.get(i).name;
                                // A null name becomes "" so the contains check below cannot throw.
                                contactName = contactName == null ? "" : contactName.replace(" ", "");
                                String number = PhoneNumberUtils.getLocalizationNumber(contacts.get(i).number);

                                // For numbers longer than one character: if getNumberByPattern
                                // returns nothing for the first character alone, that character is
                                // kept in front of the pattern result for the whole number.
                                // Otherwise only the pattern result is used.
                                if (number.length() > 1) {
                                    if (TextUtils.isEmpty(PhoneNumberUtils.getNumberByPattern(number.substring(0, 1)))) {
                                        number = number.substring(0, 1) + PhoneNumberUtils.getNumberByPattern(number);
                                    } else {
                                        number = PhoneNumberUtils.getNumberByPattern(number);
                                    }
                                } else {
                                    number = PhoneNumberUtils.getNumberByPattern(number);
                                }
                                // The name is tested against the typed text with its spaces kept.
                                // The number is tested against the text with spaces removed.
                                // Because of the else-if, a contact that matches both ways is
                                // added once.
                                if (contactName.contains(editable.toString())) {
                                    searchNumInfos.add(contacts.get(i));
                                } else if (number.contains(editable.toString().replace(" ", ""))) {
                                    searchNumInfos.add(contacts.get(i));
                                }

                            }
                            // Posts only if no newer search has started meanwhile, so results
                            // that are out of date do not overwrite newer ones.
                            if (searchThread == this) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 0;
                                message.obj = searchNumInfos;
                                uiHandler.sendMessage(message);
                            }
                        }
                    };
                    searchThread.start();
                }
            }
        });
    }

    /**
     * Puts a touch handler on the number field that keeps focus and the cursor but stops the
     * system keyboard, so digits come only from the keypad grid.
     */
    private void disableSoftInput() {
        numberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numberInput.setFocusable(true);

                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // keep the cursor but stop the soft keyboard from showing on focus
                    try {
                        // Each reflective call has its own try, so if one method name is missing
                        // the other is still tried.
                        Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On older versions, switching to TYPE_NULL and back to the saved type stands
                    // in for the hidden-keyboard setting.
                    edittext.setInputType(InputType.TYPE_NULL);
                    edittext.setInputType(inType);
                }
                // The touch is passed on by hand so the cursor still moves to the tapped spot.
                // Returning true stops any other handling of the touch.
                edittext.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 enables call-log loading, then repeats the contact load and starts the
        // call-log load unless one is already running.
        if (requestCode == 201) {
            this.callLogAllowed = true;
            fillNumberAndLoadContacts();
            if (callLogThread == null || !callLogThread.isAlive()) {
                callLogThread = new Thread(loadCallLogTask);
                callLogThread.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fiv_close_edittext_dialing:
                numberInput.setFocusable(true);
                // Deletes the character just before the cursor. For example, "123" with the cursor
                // at 3 becomes "12". With the cursor at 0 nothing is deleted.
                int index = numberInput.getSelectionStart();
                Logger.d("searchactiivty", "editText index:" + index);
                Editable edit = numberInput.getText();
                if (index > 0) {
                    edit.delete(index - 1, index);
                }
                if (TextUtils.isEmpty(edit.toString())) {
                    editLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fiv_dialing_call:
                // While the keypad is hidden, a press only brings it back and does not dial.
                // Dialing needs a second press.
                if (keypadHidden) {
                    // Sending ACTION_CANCEL to the list ends any touch or fling in progress before
                    // the keypad slides back over it.
                    MotionEvent event = MotionEvent.obtain(
                            SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    searchList.dispatchTouchEvent(event);
                    keypadLayout.setVisibility(View.VISIBLE);
                    float translationTo = keypadLayout.getTranslationY();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(keypadLayout, "translationY", translationTo, translationTo - keypadLayout.getHeight());
                    animator.setDuration(300);
                    float callTran = callButton.getTranslationX();
                    float screenwidth = ScreenUtils.getScreenWidth();
                    float callwidth = callButton.getWidth();
                    ObjectAnimator callAnimtor = ObjectAnimator.ofFloat(callButton, "translationX", callTran, callTran-(screenwidth/2-callwidth));
                    callAnimtor.setDuration(300);
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator).with(callAnimtor);
                    set.start();
                    callAnimtor.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callButton.setText(getBaseContext().getResources().getString(R.string.icon_ic_dialing_phone));
                            callButton.setTextSize(36.0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    keypadHidden = false;
                } else if (!TextUtils.isEmpty(numberInput.getText().toString())) {
                    // Uri.fromParts escapes the typed text, so characters such as "+" or "#" reach
                    // the dialer as they are.
                    callNumber(Uri.fromParts("tel", numberInput.getText().toString(), null));
                } else {
                    // An empty number shows a toast instead of a call.
                    ToastUtils.showToast(R.string.search_invalid_number, Toast.LENGTH_LONG);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialing);
        // The check avoids registering twice, which EventBus would reject.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initViews();
        // Views must exist before this call, because it may write the intent's number into
        // numberInput.
        fillNumberAndLoadContacts();
    }

    /**
     * Called by EventBus on the main thread for each NumberHolder posted while the activity is
     * registered. It fills the field the same way the intent number is filled.
     */
    public void onEventMainThread(NumberHolder source){
        String phone = PhoneNumberUtils.getLocalizationNumber(source.getNumber());
        if (!TextUtils.isEmpty(phone)){
            editLayout.setVisibility(View.VISIBLE);
            numberInput.setText(phone);
            numberInput.setSelection(phone.length());
            numberInput.setFocusable(false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        // Only the contact loader is interrupted. Search and call-log threads are left to run to
        // their end.
        if (contactThread != null && contactThread.isAlive()) {
            try {
                contactThread.interrupt();
            } catch (Exception e) {
                Logger.e("DialingActivity", "queryPhoneInfoThread:" + e.getMessage());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid and the result list share this listener, so the adapter type tells which one
        // was tapped.
        if (parent.getAdapter() instanceof DialpadAdapter) {
            numberInput.requestFocus();
            if (editLayout.getVisibility() == View.GONE) {
                editLayout.setVisibility(View.VISIBLE);
                // When the field row was hidden, the cursor is reset to the start before the digit
                // goes in.
                numberInput.setSelection(0);
            }
            int index = numberInput.getSelectionStart();
            Editable edit = numberInput.getText();
            DialpadAdapter.KeyItem item = (DialpadAdapter.KeyItem) keypadAdapter.getItem(position);
            edit.insert(index, item.digit);
            // Inserts at the cursor and moves the cursor past the insert. For example, "12" with
            // the cursor at 1 and key "5" gives "152" with the cursor at 2.
            numberInput.setSelection(index + item.digit.length());
        } else if (parent.getAdapter() instanceof SearchAdapter) {
            // Tapping a result dials that contact's localized number directly.
            callNumber(Uri.parse("tel:" + PhoneNumberUtils.getLocalizationNumber(searchAdapter.getItem(position).number)));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the keypad grid has a long-click listener, so the item is always a KeyItem.
        Object code = parent.getAdapter().getItem(position);
        // Only the 0 key inserts "+" on a long press.
        if (((DialpadAdapter.KeyItem) code).digit.equals("0")) {
            editLayout.setVisibility(View.VISIBLE);
            int index = this.numberInput.getSelectionStart();
            Editable edit = numberInput.getText();
            edit.insert(index, "+");

            DialpadAdapter.KeyItem item = (DialpadAdapter.KeyItem) keypadAdapter.getItem(position);
            // The cursor moves by the length of "0", which equals the length of the inserted "+".
            numberInput.setSelection(index + item.digit.length());
        }
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == 203) {
            fillNumberAndLoadContacts();
            // Starts the call-log load with whatever callLogAllowed holds now, since this path
            // does not set it.
            if (callLogThread == null || !callLogThread.isAlive()) {
                callLogThread = new Thread(loadCallLogTask);
                callLogThread.start();
            }
        }
        // Runs for every granted request code, not only 203.
        CallLogPrefs.setContactAuthorityState(this, true);
    }

    @Override
    public void onPermissionNotGranted(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils turns the raw result into onPermissionGranted or onPermissionNotGranted
        // calls on this activity.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        Analytics.logEvent("DialingActivity--showmain");
        super.onResume();
    }
}
