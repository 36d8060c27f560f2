/*
 * Shows the device contacts as a list grouped under sort-key headers, with a letter index bar, a
 * search box and a native ad in the row at position 2. loadContacts fetches contacts and sort keys
 * on a background task, then on the UI thread copies them into both contacts (what the adapter
 * shows) and allContacts (the full set). Typing in the search box runs ContactManager.qwertySearch
 * and swaps contacts for its result; clearing the text, cancel and back restore allContacts.
 * initViews must run before loadContacts and bindListeners because they use the adapter, list and
 * search box it creates. The page registers on EventBus in initViews and unregisters in
 * pageOnDestroy.
 */
package com.altetec.dialer.callsplash.colorphone.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.NativeAdLoader;
import com.altetec.dialer.callsplash.colorphone.activity.CallerContactDetailActivity;
import com.altetec.dialer.callsplash.colorphone.bean.ContactItem;
import com.altetec.dialer.callsplash.colorphone.event.MainTitleEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScrollToTopEvent;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactManager;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.CommUseManager;
import com.altetec.dialer.callsplash.colorphone.manager.UsageStats;
import com.altetec.dialer.callsplash.colorphone.page.base.BasePage;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.view.ListIndexBar;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContactPage extends BasePage implements View.OnClickListener, NativeAdLoader.NativeAdListener {
    private final String tag = "CallerContactActivity";

    private final int 			flags       		= 0;

    /**
     * Side bar of sort-key letters; touching a letter jumps the list to the first contact in that
     * section through the adapter's getPositionForSection.
     */
    private ListIndexBar        indexBar;
    private TextView            dialogText;
    private EditText            searchInput;

    private ListView            listView;
    private ContactAdapter      adapter;

    /**
     * Rows the adapter actually shows: either a copy of allContacts or the current search result;
     * only changed on the UI thread.
     */
    private List<ContactItem> contacts          = new ArrayList<ContactItem>();
    /**
     * Full list from the last load, kept so that clearing the search can restore the list without
     * querying again.
     */
    private List<ContactItem> allContacts       = new ArrayList<ContactItem>();

    public ContactPage(Activity activity, int layoutId, boolean lazilyInit) {
        super(activity, layoutId, lazilyInit);
    }

    /**
     * Leaves search mode. The title event is posted only when the cancel button was showing.
     * Clearing the text fires the TextWatcher from bindListeners, which puts allContacts back and
     * turns query mode off.
     */
    private void resetSearch() {
        // 取消搜索框
        if (findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            // Pairs with the MainTitleEvent(false) posted when the search box is touched.
            EventBus.getDefault().post(new MainTitleEvent(true));
        }
        // 清除焦点
        searchInput.clearFocus();
        searchInput.getText().clear();
        // The hint is restored here because touching the search box sets it to null.
        searchInput.setHint(R.string.main_contact_edit_hint);
    }

    /**
     * Hash of the view the ad was last inflated into; 0 until the first inflation.
     */
    private int lastAdViewHash;
    /**
     * getView calls this on every bind of row 2, so the hash check skips work when the same
     * recycled view is bound again; a new container view triggers a fresh inflation.
     */
    private void reInflateNativeAd(View adContainer) {
        // 保证只加载一次
        if (adContainer != null && lastAdViewHash != adContainer.hashCode()){
            if (nativeAd != null) {
                nativeAd.reInflateNativeAd(adContainer);
            }
            lastAdViewHash = adContainer.hashCode();
        }
    }

    /**
     * Set after the first refresh, so getView requests an ad only once for the life of the page.
     */
    private boolean adLoaded = false;
    private NativeAdLoader nativeAd;
    /**
     * Creates the loader once, with the first view bound at row 2 and the ad id from AdUnitIds,
     * registers this page as its listener, then asks for an ad; force is passed through to
     * refreshAd.
     */
    private void loadNativeAd(View view, boolean force) {
        if (nativeAd == null) {
            nativeAd = new NativeAdLoader(activityRef.get(), view, AdUnitIds.getInstance().getFacebookId(1005), R.layout.layout_fb_loader_ad_list_item_yellow, true);
            nativeAd.setNativeAdListener(this);
        }

        nativeAd.refreshAd(force);
        adLoaded = true;
    }

    // 搜索联系人
    private void search(String str) {
        // Results are not returned here; the caller reads them afterwards with
        // ContactManager.getContactSearchResult. Leading and trailing spaces are trimmed, e.g. "
        // ann " is searched as "ann", while null or empty text searches with null.
        String key = str;

        if (key != null && !key.equals("")) {
            key = key.trim();
        }
        if (TextUtils.isEmpty(str)) {
            ContactManager.getInstance().qwertySearch(null);
        } else {
            ContactManager.getInstance().qwertySearch(key);
        }
    }

    /**
     * Builds the views and adapter that every other method relies on; the EventBus check keeps a
     * repeated init from registering the page twice.
     */
    private void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        searchInput = (EditText) findViewById(R.id.et_name);
        dialogText = (TextView) findViewById(R.id.tv_dialog);
        indexBar = (ListIndexBar) findViewById(R.id.bar_side);
        indexBar.setTextView(dialogText);
        indexBar.setOnTouchingLetterChangedListener(new ListIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; getPositionForSection
                // returns -1 when no contact's sort key starts with it, and the list then stays
                // where it is.
                char c = s.charAt(0);
                int position = adapter.getPositionForSection(c);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView = (ListView) findViewById(R.id.lv_show_caller);
        adapter = new ContactAdapter();
        // Starts in plain mode, where rows hide number and location.
        adapter.setIsQuery(false);

        listView.setAdapter(adapter);
    }

    /***
     * 获取联系人列表
     */
    private void loadContacts() {
        // 开启多线程获取联系人数据
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // 获取联系人数据
                final List<ContactItem> callerList = ContactManager.getInstance().getAll();
                // Letters for the index bar, handed over only when the list is not empty.
                final List<String> sortKeyList = ContactManager.getInstance().getSortKeyList();
                // 更新UI
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 获取数据
                        contacts.clear();
                        allContacts.clear();
                        contacts.addAll(callerList);
                        allContacts.addAll(callerList);
                        // 判断界面UI
                        if (contacts == null || contacts.size() == 0) {
                            findViewById(LinearLayout.class, R.id.layout_no_data).setVisibility(View.VISIBLE);
                            findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.GONE);
                            findViewById(LinearLayout.class, R.id.layout_title).setVisibility(View.GONE);
                        } else {
                            // 绑定数据
                            findViewById(ListIndexBar.class, R.id.bar_side).setContacts(sortKeyList);
                            findViewById(LinearLayout.class, R.id.layout_no_data).setVisibility(View.GONE);
                            findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.VISIBLE);
                            findViewById(LinearLayout.class, R.id.layout_title).setVisibility(View.VISIBLE);
                            // 更新列表
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the create buttons, cancel, the touch that enters search mode, keyboard hiding on
     * scroll and the live search; needs listView and searchInput from initViews.
     */
    private void bindListeners() {
        // 新建联系人
        findViewById(LinearLayout.class, R.id.layout_create_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateContact();
            }
        });

        // 新建联系人
        findViewById(RelativeLayout.class, R.id.layout_go_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateContact();

                // Analytics
                Analytics.logEvent("CONTACT_PAGE - add click");
            }
        });

        // 取消查询
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            // Leaves search mode: restores the full list, hides cancel, clears the text, hides the
            // keyboard and puts the hint back.
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MainTitleEvent(true));
                restoreContacts();
                findViewById(R.id.tv_cancel).setVisibility(View.GONE);
                searchInput.getText().clear();
                findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.VISIBLE);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                // 清除焦点
                searchInput.clearFocus();
                searchInput.setHint(R.string.main_contact_edit_hint);
            }
        });

        // 查询
        findViewById(R.id.et_name).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Search mode starts when the finger lifts on the box: the title event is posted,
                // cancel is shown and the hint is hidden so the user sees an empty field.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new MainTitleEvent(false));
                    // 显示取消查询
                    findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
                    // 隐藏提示文字
                    findViewById(EditText.class, R.id.et_name).setHint(null);
                    // 显示软键盘
                    InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);

                    // Analytics
                    Analytics.logEvent("CONTACT_FILTER - click");
                }
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor as usual.
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动列表自动收起软键盘
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs on every edit. Empty text puts allContacts back in plain mode; any other text
            // switches to query mode and shows the search result, e.g. typing "a" lists only the
            // contacts ContactManager matches for "a".
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    contacts.clear();
                    contacts.addAll(allContacts);
                    adapter.setIsQuery(false);
                } else {
                    adapter.setIsQuery(true);
                    // search must run first, since getContactSearchResult reads what qwertySearch
                    // has just produced.
                    search(s.toString());
                    contacts.clear();
                    contacts.addAll(ContactManager.getInstance().getContactSearchResult());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the full list again without reloading it from ContactManager.
     */
    private void restoreContacts() {
        contacts.clear();
        contacts.addAll(allContacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * 新建联系人
     */
    private void openCreateContact() {
        // Starts the system contact-insert screen through the activity held in activityRef.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityRef.get().startActivity(intent);
    }

    /**
     * Order matters: initViews creates the adapter, list and search box, loadContacts later
     * updates the list on the UI thread, and bindListeners attaches handlers to the views
     * initViews found.
     */
    @Override
    protected void doInit() {
        initViews();
        loadContacts();
        bindListeners();

        // 记录使用时间
        UsageStats.markTime("USE_CONTACT_TIME");
    }

    @Override
    protected boolean onBackPressed() {
        // Back is consumed (true) only while search mode is active, i.e. the cancel button is
        // showing; otherwise false lets the caller handle it.
        if (findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE) {
            resetSearch();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called on the main thread by EventBus. From far down the list it jumps to row 8 first and
     * then animates to the top, keeping the animation short, e.g. with row 40 visible it jumps to
     * 8 and scrolls to 0; near the top it jumps straight to 0.
     */
    public void onEventMainThread(ScrollToTopEvent event) {
        if (listView.getFirstVisiblePosition() > 8) {
            listView.setSelection(8);
            listView.smoothScrollToPosition(0);
        } else {
            listView.setSelection(0);
        }

    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);

        // Each time the page becomes visible, any earlier search is dropped so the full list
        // shows.
        if(visible) {
            resetSearch();

            // Analytics
            Analytics.logEvent("MAIN_PAGE - contact");
        }
    }

    @Override
    protected void pageOnDestroy() {
        super.pageOnDestroy();

        // Matches the registration in initViews so the page receives no more events after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void pageOnResume() {
        super.pageOnResume();

        // Reloads on resume so contacts added or edited in other screens appear; resetSearch also
        // leaves search mode.
        loadContacts();

        resetSearch();
    }

    /**
     * Reads the outer contacts list directly, so callers must call notifyDataSetChanged after
     * changing it; sections are the first character of each sort key.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {

        /**
         * True while a search is shown: rows then show number and location and highlight the
         * matched text.
         */
        public boolean isQuery;

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The click listener is attached only when a row view is first inflated; recycled
            // views keep it and read the row position from the tag set at the end of getView.
            if (convertView == null) {
                convertView = activityRef.get().getLayoutInflater().inflate(R.layout.layout_caller_contact_item, null);
                bindItemClick(convertView);
            }

            // The ad container exists in every row layout but is shown only at position 2, so a
            // list with fewer than three rows never shows or loads the ad.
            if (position == 2 && !adLoaded){
                loadNativeAd(convertView, false);
            }

            ContactItem contact = (ContactItem) getItem(position);

            // 设置广告
            if (position == 2) {
                ViewCache.get(convertView, R.id.native_ad_container).setVisibility(View.VISIBLE);
                reInflateNativeAd(convertView);
            } else {
                ViewCache.get(convertView, R.id.native_ad_container).setVisibility(View.GONE);
            }

            // 是否含有头像
            Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(contact.number);
            // Photo lookup by number through CallFlashWindow; the default head icon is used when
            // there is no Uri, or when setImageURI left the view without a drawable.
            if (photoUri == null) {
                ((ImageView)ViewCache.get(convertView, R.id.iv_contact_photo)).setImageResource(R.drawable.ico_contact_head);
            } else {
                ((ImageView)ViewCache.get(convertView, R.id.iv_contact_photo)).setImageURI(photoUri);

                if (((ImageView)ViewCache.get(convertView, R.id.iv_contact_photo)).getDrawable() == null){
                    ((ImageView)ViewCache.get(convertView, R.id.iv_contact_photo)).setImageResource(R.drawable.ico_contact_head);
                }
            }

            // 设置字母
            if (isHeaderPosition(position)) {
                ViewCache.get(convertView, R.id.layout_header).setVisibility(View.VISIBLE);
                ((TextView)ViewCache.get(convertView, R.id.tv_group_tag)).setText(contact.sortKey);
            } else {
                ViewCache.get(convertView, R.id.layout_header).setVisibility(View.GONE);
            }

            // 设置数据
            String name = contact.name.replace(" ", "");
            String number = TextUtils.isEmpty(contact.number) ? null : PhoneNumberUtils.getLocalizationNumber(contact.number);

            // If getNumberByPattern gives nothing for the first character alone, that character is
            // kept in front of the pattern-formatted number; otherwise the whole number is
            // formatted.
            if (!TextUtils.isEmpty(contact.number)){
                if (TextUtils.isEmpty(PhoneNumberUtils.getNumberByPattern(number.substring(0, 1)))){
                    number = number.substring(0,1)
                            + PhoneNumberUtils.getNumberByPattern(number);
                }else{
                    number = PhoneNumberUtils.getNumberByPattern(number);
                }
            }

            // The layout follows how the contact matched: a name match highlights the name, a
            // number match highlights the number. A contact without a name shows its number in the
            // name field and the number's location below it.
            if (isQuery) {
                ViewCache.get(convertView, R.id.tv_num).setVisibility(View.VISIBLE);
                ViewCache.get(convertView, R.id.tv_location).setVisibility(View.VISIBLE);
                ((TextView)ViewCache.get(convertView, R.id.tv_location)).setText(PhoneNumberUtils.getNumberLocation(contact.number));
                switch (contact.getSearchByType()) {
                    case SearchByNull:
                        if (TextUtils.isEmpty(name)) {
                            ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(number);
                            ((TextView)ViewCache.get(convertView, R.id.tv_num)).setText(PhoneNumberUtils.getNumberLocation(number));
                        } else {
                            ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(name);
                            ((TextView)ViewCache.get(convertView, R.id.tv_num)).setText(number);
                        }
                        break;
                    case SearchByName:
                        if (TextUtils.isEmpty(name)) {
                            ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(number);
                            ((TextView)ViewCache.get(convertView, R.id.tv_num)).setText(PhoneNumberUtils.getNumberLocation(number));
                        } else {
                            highlightMatch((TextView)ViewCache.get(convertView, R.id.tv_name), name, contact.getMatchKeywords().toString());
                            ((TextView)ViewCache.get(convertView, R.id.tv_num)).setText(number);
                        }
                        break;
                    case SearchByPhoneNumber:
                        if (TextUtils.isEmpty(name)) {
                            highlightMatch((TextView)ViewCache.get(convertView, R.id.tv_name), number, contact.getMatchKeywords().toString());
                            ((TextView)ViewCache.get(convertView, R.id.tv_num)).setText(PhoneNumberUtils.getNumberLocation(number));
                        } else {
                            ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(name);
                            highlightMatch((TextView)ViewCache.get(convertView, R.id.tv_num), number, contact.getMatchKeywords().toString());
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (TextUtils.isEmpty(name)) {
                    ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(number);
                } else {
                    ((TextView)ViewCache.get(convertView, R.id.tv_name)).setText(name);
                }
                // Plain mode shows only the name, or the number when there is no name.
                ViewCache.get(convertView, R.id.tv_num).setVisibility(View.GONE);
                ViewCache.get(convertView, R.id.tv_location).setVisibility(View.GONE);
            }

            // 设置点击事件
            ViewCache.get(convertView, R.id.layout_item).setTag(position);

            return convertView;
        }

        /**
         * Highlights the first occurrence of keyword in blue, e.g. "Annabel" with "nab" gives
         * "An", blue "nab", then "el"; each part is HTML-encoded so characters such as "<" stay
         * literal text. No match shows str unchanged, and any null argument leaves the view as it
         * was.
         */
        private void highlightMatch(TextView textView, String str, String keyword) {
            if (null == textView || null == str || null == keyword) {
                return;
            }

            int matchIndex = str.indexOf(keyword);
            if (matchIndex < 0) {
                textView.setText(str);
            } else {
                int matchLen = keyword.length();
                textView.setText(Html.fromHtml(
                        TextUtils.htmlEncode(str.substring(0, matchIndex))
                                + "<font color=#0084FF >"
                                + TextUtils.htmlEncode(str.substring(
                                matchIndex, matchIndex + matchLen))
                                + "</font>" + TextUtils.htmlEncode(str.substring(matchIndex + matchLen, str.length()))));
            }
        }

        /**
         * Row 0 always starts a section; every other row starts one only when its sort key differs
         * from the row above.
         */
        private boolean isHeaderPosition(int position) {
            ContactItem contact = (ContactItem) getItem(position);
            if (position == 0) {
                return true;
            } else {
                ContactItem previousContact = (ContactItem) getItem(position - 1);
                if (StringUtils.equalsWithoutNull(previousContact.sortKey, contact.sortKey)){
                    return false;
                }
                return true;
            }
        }

        /**
         * 设置列表项点击事件
         */
        private void bindItemClick(View convertView) {
            ViewCache.get(convertView, R.id.layout_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a recycled view opens the contact it
                    // currently shows.
                    int index = (int)v.getTag();

                    ContactItem contact = contacts.get(index);

                    // 跳转联系人详情页
                    Intent intent = new Intent(activityRef.get(), CallerContactDetailActivity.class);
                    intent.putExtra("contact_dis_name", contact.name);
                    intent.putExtra("contact_phone_num", contact.number);
                    if (CommUseManager.getInstance().isCommUse(contact.number)) {
                        intent.putExtra("is_common_use", true);
                    } else {
                        intent.putExtra("is_common_use", false);
                    }

                    if (StringUtils.equalsWithoutNull(contact.sortKey, "★")) {
                        intent.putExtra("KEY_CALL_FROM", "CALLER_CONTACT_FAVORITE");
                    } else {
                        intent.putExtra("KEY_CALL_FROM", "CALLER_CONTACT_COMMON");
                    }
                    activityRef.get().startActivity(intent);
                }
            });
        }


        /**
         * Returns the first character of the row's sort key as the section; a position past the
         * end gives '#'.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (contacts.size() > position){
                return contacts.get(position).sortKey.charAt(0);
            }
            return '#';
        }

        /**
         * Linear scan for the first row whose upper-cased sort-key initial equals section, e.g.
         * keys "a", "b" and section 'B' give 1; -1 when none matches.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                if (contacts.get(i).sortKey.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * No section labels are given to the list itself; the index bar does its own lookup
         * through getPositionForSection.
         */
        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        /**
         * Only stores the flag; rows change after the next notifyDataSetChanged, which the
         * TextWatcher calls.
         */
        public void setIsQuery(boolean query) {
            isQuery = query;
        }
    }

}
