/*
 * Runs a dialer screen with three views: a call-log list, a slide-up keypad that types into an
 * input field, and a contact search list that is filtered as the input changes. doInit builds the
 * views, loads the call log and then binds the listeners. The log is read on a background task and
 * published on the UI thread into callLogItems, which CallLogAdapter shows grouped by date label,
 * under a header strip of numbers called often in the last three days. Most state changes come
 * from EventBus events and click handlers. The keyboardVisible, hideAnimating and showAnimating
 * flags stop the show and hide animations from overlapping. A DialingCallback, when one is set, is
 * told when the keypad appears or disappears and whether the input holds text.
 */
package com.altetec.dialer.callsplash.colorphone.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.CallerContactDetailActivity;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.NativeAdLoader;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.CommUseManager;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallHelper;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactManager;
import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;
import com.altetec.dialer.callsplash.colorphone.bean.ContactItem;
import com.altetec.dialer.callsplash.colorphone.event.ShowThemesTabEvent;
import com.altetec.dialer.callsplash.colorphone.event.CallLogChangedEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScrollToTopEvent;
import com.altetec.dialer.callsplash.colorphone.event.DialButtonEvent;
import com.altetec.dialer.callsplash.colorphone.event.DialingPanelEvent;
import com.altetec.dialer.callsplash.colorphone.page.base.BasePage;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberHelper;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;
import com.altetec.dialer.callsplash.colorphone.view.caller.DialpadAdapter;
import com.altetec.dialer.callsplash.colorphone.view.caller.KeyWordsTextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for the panel buttons and as the item click and long-click listener
 * for the keypad grid. It registers itself on the default EventBus in initViews and unregisters in
 * pageOnDestroy, so the onEventMainThread handlers only receive events between those two calls.
 */
public class DialerPage extends BasePage implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, NativeAdLoader.NativeAdListener {

    private final String logTag = "MainCallLogPage";

    /**
     * Obtained in initViews. Each keypad tap, backspace and dial-button event vibrates for
     * vibrateDuration milliseconds; a null service just skips the vibration.
     */
    private Vibrator vibrator;

    private LinearLayout dialingEditLayout; //拨号盘编辑框上级容器
    private EditText dialingInput; //拨号盘编辑框

    private ListView callLogList; //首页通话记录List
    private BaseAdapter callLogAdapter; //首页通话记录Adapter
    /**
     * Replaced as a whole on the UI thread by reloadCallLog. Adapter methods and row click
     * handlers index into it by position, so it changes only together with a notifyDataSetChanged
     * call.
     */
    private List<CallLogRow> callLogItems = new ArrayList<>(100); //首页通话记录item链表

    private ListView searchList; //搜索联系人List
    /**
     * Backs SearchAdapter. loadContacts refills it in place, while SearchFilter.publishResults
     * replaces the reference with each filter result.
     */
    private List<ContactItem> contactList = new ArrayList<>(); //显示的通话记录列表
    private List<ContactItem> allContactList = new ArrayList<>(); //系统所有通话记录列表
    private SearchAdapter searchAdapter; //搜索联系人Adapter

    /**
     * Holds the frequently called contacts and sits inside the list header's HorizontalScrollView.
     * showTopCalled hides that scroll view, its parent, when there is nothing to show.
     */
    private LinearLayout topCalledContainer;

    /**
     * Becomes true only at the end of the show animation. It becomes false at the end of the hide
     * animation, or at once in reloadCallLog.
     */
    private boolean keyboardVisible; //拨号键盘是否显示

    private DialingCallback dialingCallback;
    /**
     * Duration in milliseconds, passed to Vibrator.vibrate.
     */
    private long vibrateDuration = 10;

    private NativeAdLoader nativeAdLoader;

    /**
     * hashCode of the row view the ad was last re-inflated into. refreshNativeAdFor compares
     * against it, so rebinding the same view does not re-inflate the ad each time. Starts at 0.
     */
    private int lastAdViewHash;

    private GridView keypadGrid;
    private LinearLayout keyboardLayout;
    /**
     * Supplies the keypad keys. Each KeyItem carries a digit, inserted on tap, and letters,
     * inserted by a long press on the 0 key.
     */
    private DialpadAdapter keypadAdapter;

    /**
     * Mirrors whether updateEmptyState last showed the empty layout. The hide animation and the
     * text watcher read it to decide whether the empty view should come back.
     */
    private boolean emptyStateShown;
    /**
     * Set when the user drags the search list, and closeDialingOnBack is set by a back press.
     * Either one stops the end of a non-resetting hide from closing the dialing layout.
     */
    private boolean searchScrolled;
    private boolean closeDialingOnBack;

    /**
     * Each flag is set when its animation is created and cleared in its end callback, so repeated
     * show or hide requests during the 400 ms run are ignored.
     */
    private boolean hideAnimating;
    private boolean showAnimating;

    /**
     * The list that SearchFilter actually searches. It is copied from contactList when empty and
     * replaced by each non-empty contacts load.
     */
    private ArrayList<ContactItem> searchSourceCache;
    /**
     * Ensures that getView starts an ad load only once. Later binds of position 0 go through
     * refreshNativeAdFor instead.
     */
    private boolean nativeAdLoaded = false;

    public DialerPage(Activity activity, int layoutId, boolean lazilyInit) {
        super(activity, layoutId, lazilyInit);
    }

    /**
     * One list row: a representative log entry, how many raw entries are equal to it, and the date
     * label used to group rows.
     */
    private class CallLogRow {
        private CallLogItem log;
        private int count;
        private String dateLabel;
    }

    /**
     * 时间戳转换成日期格式字符串（今天，昨天，日期）
     */
    private String formatDateLabel(CallLogItem log) {
        // Today and yesterday get localized words; older calls use the log's ymd string as it is.
        // CallLogAdapter.isGroupHeader groups adjacent rows whose labels are equal.
        if (DateHelper.isToday(log.date)) {
            return ResourceUtils.getString(R.string.today);
        } else if (DateHelper.isYesterday(log.date)) {
            return ResourceUtils.getString(R.string.yesterday);
        } else {
            return log.ymd;
        }
    }

    /**
     * Must run before reloadCallLog and bindListeners, because it creates the lists, adapters and
     * input they use. The isRegistered check means a repeated call does not register the page with
     * EventBus twice.
     */
    private void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        vibrator = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);

        callLogList = findViewById(ListView.class, R.id.layout_list_view);
        callLogAdapter = new CallLogAdapter();

        // Builds the list header in code: a 4dp shadow image above a horizontally scrolling strip
        // of top-called contacts. The header takes ListView position 0, but getView still receives
        // zero-based positions into callLogItems.
        LinearLayout topLayout = new LinearLayout(getView().getContext());
        topLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView shadow = new ImageView(getView().getContext());
        shadow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2Px(4)));
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        shadow.setImageResource(R.drawable.ico_shadow_top);
        topLayout.addView(shadow);

        HorizontalScrollView topScroll = new HorizontalScrollView(getView().getContext());
        topScroll.setHorizontalScrollBarEnabled(false);
        topScroll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        topCalledContainer = new LinearLayout(getView().getContext());
        // headerBackground paints only a 1dp divider line along the bottom of the strip.
        topScroll.setBackgroundDrawable(headerBackground);
        topCalledContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topScroll.addView(topCalledContainer);
        topLayout.addView(topScroll);

        // The header is added before setAdapter, because older platform versions do not allow
        // adding a header view after the adapter is set.
        callLogList.addHeaderView(topLayout);
        callLogList.setAdapter(callLogAdapter);

        keyboardLayout = (LinearLayout) findViewById(R.id.layout_keyboard);
        dialingEditLayout = (LinearLayout) findViewById(R.id.layout_dialing_edit);
        dialingInput = (EditText) findViewById(R.id.et_dialing);
        searchList = (ListView) findViewById(R.id.lv_search_contact);

        keypadGrid = (GridView) findViewById(R.id.gv_dialing);
        // Keypad taps and long presses both go to this page's handlers, which act only when the
        // event's adapter is a DialpadAdapter.
        keypadGrid.setOnItemClickListener(this);
        keypadGrid.setOnItemLongClickListener(this);

        keypadAdapter = new DialpadAdapter(activityRef.get());
        keypadGrid.setAdapter(keypadAdapter);

        keypadAdapter.notifyDataSetChanged();

        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }

    /**
     * Renders callLogItems. Row views are recycled, so getView sets every visibility, color and
     * image on each bind, not only the ones that differ from the default.
     */
    private class CallLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return callLogItems.size();
        }

        @Override
        public Object getItem(int position) {
            return callLogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 always starts a group; any other row starts one when its date label differs
         * from the previous row's. Example: labels today, today, yesterday give headers at
         * positions 0 and 2 only.
         */
        private boolean isGroupHeader(int position) {
            CallLogRow item = callLogItems.get(position);
            if (position == 0) {
                return true;
            }
            CallLogRow preItem = callLogItems.get(position - 1);
            return !StringUtils.equalsWithoutNull(preItem.dateLabel, item.dateLabel);
        }

        /**
         * Called only when a row view is first inflated, so each view gets its listeners once. The
         * listeners read the row index from the view's tag, which getView rewrites on every bind,
         * so a recycled view acts on the row it currently shows.
         */
        private void bindRowClicks(View convertView) {
            ViewCache.get(convertView, R.id.layout_log_callback).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            CallLogRow item = callLogItems.get(position);
                            // Places the call through the application instance rather than the
                            // activity reference.
                            CallHelper.callback(ApplicationEx.getInstance(), item.log.number);
                        }
                    });

            ViewCache.get(convertView, R.id.layout_log_content).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            CallLogRow item = callLogItems.get(position);
                            Intent intent = new Intent(activityRef.get(), CallerContactDetailActivity.class);
                            intent.putExtra("contact_phone_num", item.log.number);
                            intent.putExtra("contact_dis_name", item.log.name);
                            // The common-use check uses the number with its spaces removed, so "12
                            // 34 56" is looked up as "123456". The detail screen gets the result
                            // as a boolean extra.
                            if (CommUseManager.getInstance().isCommUse(item.log.number.replaceAll(" ", ""))) {
                                intent.putExtra("is_common_use", true);
                            } else {
                                intent.putExtra("is_common_use", false);
                            }
                            intent.putExtra("KEY_CALL_FROM", "CALLER_CALL_LOG_COMMON");
                            activityRef.get().startActivity(intent);
                        }
                    });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating with a null parent means root layout params from the XML are not applied
            // to the row.
            if (convertView == null) {
                convertView = activityRef.get().getLayoutInflater()
                        .inflate(R.layout.layout_main_call_log_list_item, null);
                bindRowClicks(convertView);
            }
            // 默认状态的原生广告第一次显示
            if (position == 0 && !nativeAdLoaded) {
                loadNativeAd(convertView, false);
            }
            // 通话记录Item
            CallLogRow item = (CallLogRow) getItem(position);
            // 是否为分组头
            if (isGroupHeader(position)) {
                ViewCache.get(convertView,
                        R.id.layout_log_header).setVisibility(View.VISIBLE);
                ((TextView) ViewCache.get(convertView, R.id.tv_date)).setText(item.dateLabel);
            } else {
                ViewCache.get(convertView,
                        R.id.layout_log_header).setVisibility(View.GONE);
            }

            // 同一个号码打了多次，显示电话次数
            if (item.count > 1) {
                ViewCache.get(convertView,
                        R.id.tv_count).setVisibility(View.VISIBLE);
                ((TextView) ViewCache.get(convertView,
                        R.id.tv_count)).setText("(" + item.count + ")");
            } else {
                ViewCache.get(convertView,
                        R.id.tv_count).setVisibility(View.GONE);
            }
            // 如果为默认状态的item（list第一项）显示广告
            if (position == 0) {
                // 显示广告布局
                ViewCache.get(convertView, R.id.native_ad_container).setVisibility(View.VISIBLE);
                // Only position 0 carries the ad container. Every other row hides it, so a
                // recycled first-row view does not show the ad elsewhere.
                refreshNativeAdFor(convertView);
            } else {
                ViewCache.get(convertView, R.id.native_ad_container).setVisibility(View.GONE);
            }
            // The name and count colors are reset to white before the type check, because a
            // recycled view may still carry the red of a missed call. Any type other than missed,
            // outgoing or incoming shows the incoming icon.
            int callType = item.log.type;
            ((TextView) ViewCache.get(convertView, R.id.tv_log_number)).setTextColor(ResourceUtils.getColor(R.color.color_FFFFFFFF));
            ((TextView) ViewCache.get(convertView, R.id.tv_count)).setTextColor(ResourceUtils.getColor(R.color.color_FFFFFFFF));
            if (callType == Calls.MISSED_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.tv_log_call_type)).setImageResource(R.drawable.ico_caller_misscall);
                ((TextView) ViewCache.get(convertView, R.id.tv_log_number)).setTextColor(ResourceUtils.getColor(R.color.color_FFFF3B30));
                ((TextView) ViewCache.get(convertView, R.id.tv_count)).setTextColor(ResourceUtils.getColor(R.color.color_FFFF3B30));
            } else if (callType == Calls.OUTGOING_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.tv_log_call_type)).setImageResource(R.drawable.ico_caller_outbound);
            } else if (callType == Calls.INCOMING_TYPE) {
                ((ImageView) ViewCache.get(convertView, R.id.tv_log_call_type)).setImageResource(R.drawable.ico_caller_income);
            } else {
                ((ImageView) ViewCache.get(convertView, R.id.tv_log_call_type)).setImageResource(R.drawable.ico_caller_income);
            }
            String name = item.log.name;
            // The name lookup runs at most once per log object. A name that is found is stored
            // back into the log; a miss sets nameLookupFailed, so later binds skip the lookup.
            if (!item.log.nameLookupFailed && TextUtils.isEmpty(name)) {
                name = CallLogHelper.getInstance().getNameByNumber(item.log.number);
                if (!TextUtils.isEmpty(name)) {
                    item.log.name = name;
                } else {
                    item.log.nameLookupFailed = true;
                    name = item.log.name;
                }
            }

            // Only a null name falls back to showing the number.
            if (name == null) {
                name = item.log.number;
            }
            ((TextView) ViewCache.get(convertView,
                    R.id.tv_log_number)).setText(name);

            Uri uri = item.log.photoUri;
            // Photo lookup follows the same once-only scheme: a found URI is cached on the log,
            // and a miss sets photoLookupFailed.
            if (!item.log.photoLookupFailed && uri == null) {
                uri = CallFlashWindow.getInstance().getPhotoUri(item.log.number);
                if (uri != null) {
                    item.log.photoUri = uri;
                } else {
                    item.log.photoLookupFailed = true;
                }
            }
            if (uri == null) {
                ((ImageView) ViewCache.get(convertView,
                        R.id.iv_log_photo)).setImageResource(R.drawable.ico_contact_head);
            } else {
                ((ImageView) ViewCache.get(convertView,
                        R.id.iv_log_photo)).setImageURI(uri);
                // setImageURI can leave the view with no drawable when the URI cannot be loaded;
                // in that case the default head icon is used.
                if (((ImageView) ViewCache.get(convertView,
                        R.id.iv_log_photo)).getDrawable() == null) {
                    ((ImageView) ViewCache.get(convertView,
                            R.id.iv_log_photo)).setImageResource(R.drawable.ico_contact_head);
                }
            }

            ((TextView) ViewCache.get(convertView, R.id.tv_log_call_time)).setText(DateHelper.getHMTimeString(item.log.date));
            ((TextView) ViewCache.get(convertView, R.id.tv_log_call_location)).setText(
                    PhoneNumberHelper.getNumberLocation(item.log.number));

            // The row position is stored on all three clickable views. Click handlers cast it back
            // to Integer to index callLogItems.
            ViewCache.get(convertView, R.id.layout_item).setTag(position);
            ViewCache.get(convertView, R.id.layout_log_content).setTag(position);
            ViewCache.get(convertView, R.id.layout_log_callback).setTag(position);

            return convertView;
        }
    }

    /**
     * 重新加载原生广告
     */
    private void refreshNativeAdFor(View view) {
        // Re-inflates the ad only when position 0 is bound to a different view object than last
        // time, identified by hashCode. lastAdViewHash is updated even when no loader exists yet,
        // so the first view is not re-inflated later.
        if (view != null && lastAdViewHash != view.hashCode()) {
            if (nativeAdLoader != null) {
                nativeAdLoader.reInflateNativeAd(view);
            }
            lastAdViewHash = view.hashCode();
        }
    }

    /**
     * 加载原生广告
     */
    private void loadNativeAd(View view, boolean autoRefresh) {
        // The loader is created once, bound to the view passed on the first call, and reused. Each
        // call then asks it to refresh and marks the ad as loaded.
        if (nativeAdLoader == null) {
            nativeAdLoader = new NativeAdLoader(activityRef.get(), view,
                    AdUnitIds.getInstance().getFacebookId(1004),
                    R.layout.layout_fb_loader_ad_main_call_log, true);
            nativeAdLoader.setNativeAdListener(this);
        }
        nativeAdLoader.refreshAd(autoRefresh);

        nativeAdLoaded = true;
    }

    /**
     * Orders entries newest first: a positive lhs.date - rhs.date means lhs is later, so it
     * returns -1. Example: dates 200 and 100 give a difference of 100, so the entry dated 200
     * sorts first. Equal dates compare as 0.
     */
    class TimeComparator implements Comparator<CallLogItem> {

        @Override
        public int compare(CallLogItem lhs, CallLogItem rhs) {
            double diffTime = lhs.date - rhs.date;
            if (diffTime != 0) {
                return diffTime > 0 ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * Sorts by count in descending order. Collections.sort is stable, so rows with equal counts
     * keep their newest-first order from reloadCallLog.
     */
    class CountComparator implements Comparator<CallLogRow> {

        @Override
        public int compare(CallLogRow lhs, CallLogRow rhs) {
            return rhs.count - lhs.count;
        }
    }


    /**
     * Rebuilds the header strip from rows already sorted by count. It empties the strip and hides
     * its scroll view on null or empty input. Otherwise it drops any row whose number matches an
     * earlier kept row once spaces are removed, and shows the first 10 rows that remain.
     */
    private void showTopCalled(List<CallLogRow> commonList) {
        if (topCalledContainer.getChildCount() > 0) {
            topCalledContainer.removeAllViews();
        }

        if (commonList == null || commonList.isEmpty()) {
            ((View) topCalledContainer.getParent()).setVisibility(View.GONE);
            return;
        }

        ((View) topCalledContainer.getParent()).setVisibility(View.VISIBLE);

        List<CallLogRow> tmpCommonList = new ArrayList<>();
        for (CallLogRow log : commonList) {
            boolean isDuplicate = false;

            // Compares the space-stripped number against every row kept so far. Example: "12 34"
            // and "1234" count as the same number, so only the one sorted earlier, with the higher
            // or equal count, is kept.
            int j = tmpCommonList.size() - 1;
            for (; j >= 0; j--) {
                if (log.log.number.replaceAll(" ", "").equals(tmpCommonList.get(j).log.number.replaceAll(" ", ""))) {
                    isDuplicate = true;
                    break;
                }
            }

            if (!isDuplicate) {
                tmpCommonList.add(log);
            }
        }

        // Caps the strip at 10 rows: 14 unique rows give the first 10, and 3 rows give all 3.
        // subList is a view over tmpCommonList.
        commonList = tmpCommonList.subList(0, tmpCommonList.size() < 10 ? tmpCommonList.size() : 10);

        LayoutInflater inflater = LayoutInflater.from(getView().getContext());

        for (final CallLogRow item : commonList) {
            ViewGroup topCalledItem = (ViewGroup) inflater.inflate(
                    R.layout.layout_main_call_log_page_top_called_item, null);
            ImageView iv = (ImageView) topCalledItem.getChildAt(0);
            TextView tv = (TextView) topCalledItem.getChildAt(1);
            // Here the name lookup runs whenever the name is empty, whatever nameLookupFailed
            // says. The result or the failure flag is written to the same log object that the list
            // rows read.
            String name = item.log.name;
            if (TextUtils.isEmpty(name)) {
                name = CallLogHelper.getInstance().getNameByNumber(item.log.number);
                if (TextUtils.isEmpty(name)) {
                    name = item.log.number;
                    item.log.nameLookupFailed = true;
                } else {
                    item.log.name = name;
                }
            }
            tv.setText(name);
            // The photo is looked up on every rebuild. The result, or photoLookupFailed, is stored
            // on the shared log object.
            Uri uri = CallFlashWindow.getInstance().getPhotoUri(item.log.number);
            if (uri != null) {
                iv.setImageURI(uri);
                if (iv.getDrawable() == null) {
                    iv.setImageResource(R.drawable.ico_contact_head);
                }
                item.log.photoUri = uri;
            } else {
                iv.setImageResource(R.drawable.ico_contact_head);
                item.log.photoLookupFailed = true;
            }
            topCalledContainer.addView(topCalledItem);

            // Each listener captures its own final row, so tapping opens that contact even after
            // the strip is rebuilt from new data.
            topCalledItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityRef.get(), CallerContactDetailActivity.class);
                    intent.putExtra("contact_phone_num", item.log.number);
                    intent.putExtra("contact_dis_name", item.log.name);
                    if (CommUseManager.getInstance().isCommUse(item.log.number.replaceAll(" ", ""))) {
                        intent.putExtra("is_common_use", true);
                    } else {
                        intent.putExtra("is_common_use", false);
                    }
                    intent.putExtra("KEY_CALL_FROM", "CALLER_CALL_LOG_RECENT");
                    activityRef.get().startActivity(intent);
                }
            });

        }
    }

    /**
     * Slides the keypad down by its own height, read when the animator is created, over 400 ms. It
     * does nothing while the keypad is hidden or a hide is already running.
     */
    private void animateDialingHide(final boolean gotoContentView) {
        if (keyboardVisible && !hideAnimating) {
            hideAnimating = true;
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(keyboardLayout,
                    "translationY", 0, keyboardLayout.getHeight());
            hideAnimator.setDuration(400);
            hideAnimator.addListener(new AnimatorUtils.AnimatorEndListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideAnimating = false;
                    keyboardVisible = false;
                    // With gotoContentView the whole panel resets and the input is cleared.
                    // Otherwise the dialing layout closes only when the empty state is showing and
                    // the hide was not caused by a search-list drag or a back press.
                    if (gotoContentView) {
                        resetDialingPanel();
                    } else if (emptyStateShown && !searchScrolled && !closeDialingOnBack) {
                        findViewById(R.id.layout_dialing).setVisibility(View.GONE);
                        searchScrolled = false;
                        closeDialingOnBack = false;
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Tells the callback at the start of the hide that the dialing view is going
                    // away, before the slide completes.
                    if (dialingCallback != null) {
                        dialingCallback.onDialingViewChanged(false);
                    }
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * Collapses an open keypad at once, without animation. It then reads the call log on a
     * background task, builds the rows and the recent frequent list there, and publishes both on
     * the UI thread. Called from doInit, pageOnResume and CallLogChangedEvent.
     */
    private void reloadCallLog() {
        if (keyboardVisible) {
            findViewById(LinearLayout.class, R.id.layout_dialing).setVisibility(View.GONE);
            findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.VISIBLE);
            keyboardVisible = false;
        }
        TaskScheduler.run(new Runnable() {

            @Override
            public void run() {
                final List<CallLogRow> newLogs = new ArrayList<>();
                List<CallLogItem> uniqueCallLogList = new ArrayList<>();
                List<CallLogItem> logs = CallLogHelper.getInstance()
                        .getCallLogList();

                // The HashSet collapses entries that are equal by CallLogItem's equals and
                // hashCode. Its iteration order is unspecified, which is why the list is sorted
                // right after.
                Set<CallLogItem> calllogSet = new HashSet<>();
                calllogSet.addAll(logs);

                uniqueCallLogList.addAll(calllogSet);

                sortByTime(uniqueCallLogList);
                for (CallLogItem log : uniqueCallLogList) {
                    CallLogRow item = new CallLogRow();
                    item.log = log;
                    item.dateLabel = formatDateLabel(log);
                    // Counts how many raw entries equal this one. This relies on the same
                    // record equality the HashSet used to collapse duplicates, so one row
                    // stands for all of them. Each call is a linear scan, so building the list
                    // costs O(unique × total).
                    item.count = Collections.frequency(logs, log);
                    newLogs.add(item);
                }
                // Stays null when there are no rows; showTopCalled treats null like an empty list
                // and hides the strip.
                List<CallLogRow> tmpCommon = null;
                if (!newLogs.isEmpty()) {
                    List<CallLogRow> commonUseTmp = new ArrayList<>();
                    for (int i = 0; i < newLogs.size(); i++) {
                        CallLogRow item = newLogs.get(i);
                        // A row qualifies when its representative entry is at most 3 days old,
                        // that is 259,200,000 ms. The L suffix keeps the multiplication in long
                        // arithmetic.
                        if ((System.currentTimeMillis() - item.log.date) <= 3 * 24 * 60 * 60 * 1000L) { // 最近3天打过的电话
                            commonUseTmp.add(item);
                        }
                    }
                    Collections.sort(commonUseTmp, new CountComparator());
                    tmpCommon = commonUseTmp;
                }
                final List<CallLogRow> finalTmpCommon = tmpCommon;
                TaskScheduler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The list is swapped and notifyDataSetChanged is called in the same
                        // UI-thread task, so the adapter never sees a size it was not told about.
                        callLogItems.clear();
                        callLogItems.addAll(newLogs);
                        showTopCalled(finalTmpCommon);
                        callLogAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                });
            }
        });
    }

    /**
     * Sorts the list in place, newest entry first.
     */
    private void sortByTime(List<CallLogItem> logs) {
        synchronized (logs) {
            Collections.sort(logs, new TimeComparator());
        }
    }

    /**
     * Switches between the empty layout and the content layout and records the result in
     * emptyStateShown. The text watcher and the hide animation read that flag later.
     */
    private void updateEmptyState() {
        if (callLogItems.size() == 0) { //通知界面显示为空状态
            findViewById(LinearLayout.class, R.id.layout_empty).setVisibility(View.VISIBLE);
            findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.GONE);
            emptyStateShown = true;
        } else {
            findViewById(LinearLayout.class, R.id.layout_empty).setVisibility(View.GONE);
            findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.VISIBLE);
            emptyStateShown = false;
        }
    }

    /**
     * Relies on searchList, callLogList and dialingInput, which initViews creates, so doInit calls
     * it last.
     */
    private void bindListeners() {
        findViewById(R.id.iv_dial_panel).setOnClickListener(this);
        findViewById(LinearLayout.class, R.id.layout_view_call_show).setOnClickListener(this);

        findViewById(R.id.iv_delete_input).setOnClickListener(this);
        findViewById(R.id.fiv_dialing_call).setOnClickListener(this);

        //禁止事件
        findViewById(R.id.layout_keyboard).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the keypad area, so taps between keys do
                // not fall through to the lists underneath.
                return true;
            }
        });

        findViewById(R.id.iv_delete_input).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clearing the text fires the watcher's empty branch, which hides the search list
                // and shows the content again.
                dialingInput.getText().clear();
                return true;
            }
        });

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //拖动搜索列表时应隐藏键盘
                if (scrollState != SCROLL_STATE_IDLE) { //非空闲状态
                    // Keeps the dialing layout and search results and only lowers the keypad.
                    // searchScrolled is set after the hide starts, which is still in time, because
                    // the end callback that reads it runs only when the 400 ms animation finishes.
                    animateDialingHide(false);
                    searchScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        callLogList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //拖动通话列表时应隐藏键盘
                if (scrollState != SCROLL_STATE_IDLE && keyboardVisible) {
                    // Dragging the call log while the keypad is open resets the whole panel, so
                    // the input is cleared.
                    animateDialingHide(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        dialingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input hides the search list, reports no input, shows the content, clears
                // the row background and restores the empty view if the log was empty. Non-empty
                // input filters in the background, stores the space-free query for highlighting,
                // and swaps the content for the search list.
                if (TextUtils.isEmpty(s)) {
                    searchList.setVisibility(View.GONE);
                    if (dialingCallback != null) {
                        dialingCallback.onDialingStateChanged(false);
                    }

                    findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

                    findViewById(R.id.layout_dialing_item).setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));

                    //在空状态模式且未搜索过，界面应显示空状态
                    if (findViewById(R.id.layout_empty).getVisibility() == View.GONE && emptyStateShown) {
                        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                    }

                } else {
                    // Filter.filter runs performFiltering off the UI thread and publishResults on
                    // it. The constraint keeps its spaces, while queryStr drops them.
                    searchAdapter.getFilter().filter(dialingInput.getText().toString());
                    searchAdapter.setQueryStr(s.toString().replace(" ", ""));
                    searchList.setVisibility(View.VISIBLE);
                    if (dialingCallback != null) {
                        dialingCallback.onDialingStateChanged(true);
                    }

                    findViewById(R.id.layout_content).setVisibility(View.GONE);
                }
            }
        });
        //键盘弹出出现后，禁止系统键盘弹出
        dialingInput.setOnTouchListener(new View.OnTouchListener() {
            // Keeps the soft keyboard hidden while still letting the field take focus and place
            // its cursor. It turns off show-on-focus through reflection, trying both method names
            // and ignoring whichever one throws. Older versions briefly set the input type to
            // TYPE_NULL and then restore it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialingInput.setFocusable(true);
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        Method method = EditText.class.getMethod(
                                "setShowSoftInputOnFocus"
                                , boolean.class);
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Method method = EditText.class.getMethod(
                                "setSoftInputShownOnFocus"
                                , boolean.class);
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    edittext.setInputType(InputType.TYPE_NULL);
                    edittext.setInputType(inType);
                }
                // Forwards the touch by hand so that cursor placement still works. Returning true
                // then stops the default handling from running a second time.
                edittext.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Shows contactList. Filtering replaces that list, and queryStr drives the keyword
     * highlighting in each row.
     */
    private class SearchAdapter extends BaseAdapter implements Filterable {

        private class SearchFilter extends Filter {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the filter's list. For an empty query this is
                // searchSourceCache itself, so the two share one list. With no matches the adapter
                // is invalidated and the dialing row gets a dark background.
                contactList = (List<ContactItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                    findViewById(R.id.layout_empty).setVisibility(View.GONE);
                } else {
                    notifyDataSetInvalidated();
                    findViewById(R.id.layout_dialing_item).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF0D112B));
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread and reads searchSourceCache and contactList
                // from there.
                FilterResults results = new FilterResults();

                // The filter source is captured from contactList on first use, and again while
                // it is still empty, so contacts that finish loading after the first key are
                // searched too; each contacts load replaces it.
                if (searchSourceCache == null || searchSourceCache.isEmpty()) {
                    //如果未缓存数据源,则缓存联系人到当前的数据源
                    searchSourceCache = new ArrayList<>(contactList);
                }

                if (constraint == null || constraint.length() == 0) {
                    ArrayList<ContactItem> list = searchSourceCache;
                    results.values = list;
                    results.count = list.size();
                } else {
                    // The query is lowercased, while names are matched as stored using contains.
                    // Numbers are first normalized with getNumberByPattern and then matched.
                    String query = constraint.toString().toLowerCase();
                    final ArrayList<ContactItem> source = searchSourceCache;
                    final int count = source.size();
                    final ArrayList<ContactItem> newList = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        final ContactItem contact = source.get(i);
                        if (contact != null) {
                            if ((contact.name != null && contact.name.contains(query)) ||
                                    (contact.number != null && PhoneNumberHelper.getNumberByPattern(contact.number).contains(query))) {
                                newList.add(contact);
                            }
                            // The check comes after the add, so at most 61 contacts are returned:
                            // the 61st match makes the size 61 and stops the scan.
                            if (newList.size() > 60) { //数量大于N终止循环,直接显示
                                break;
                            }
                        }
                    }

                    results.values = newList;
                    results.count = newList.size();
                }

                return results;
            }
        }

        /**
         * Created lazily in getFilter and reused afterwards, so all filter requests share one
         * filter instance.
         */
        private SearchFilter searchFilter;
        /**
         * The query with its spaces removed. An empty or null value turns highlighting off in
         * getView.
         */
        private String queryStr;

        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Attached once per inflated view. The handler reads the position from the tag that
         * getView rewrites, then calls that contact's number.
         */
        private void bindItemClick(View convertView) {
            ((LinearLayout) ViewCache.get(convertView, R.id.layout_item)
            ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    ContactItem contact = (ContactItem) getItem(position);

                    CallHelper.callback(activityRef.get(), contact.number);
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activityRef.get().getLayoutInflater()
                        .inflate(R.layout.layout_contact_search_item, null);
                bindItemClick(convertView);
            }

            ContactItem contact = (ContactItem) getItem(position);

            // A string URI that is parsed for display. As with call-log rows, the head icon is
            // used when the image cannot be loaded.
            String photo = contact.photoThumbUri;

            if (photo == null) {
                ((ImageView) ViewCache.get(convertView,
                        R.id.iv_contact_photo)).setImageResource(R.drawable.ico_contact_head);
            } else {
                ((ImageView) ViewCache.get(convertView,
                        R.id.iv_contact_photo)).setImageURI(Uri.parse(photo));
                if (((ImageView) ViewCache.get(convertView,
                        R.id.iv_contact_photo)).getDrawable() == null) {
                    ((ImageView) ViewCache.get(convertView,
                            R.id.iv_contact_photo)).setImageResource(R.drawable.ico_contact_head);
                }
            }

            ((TextView) ViewCache.get(convertView, R.id.tv_name)).setText(contact.name);
            ((TextView) ViewCache.get(convertView, R.id.tv_num)).setText(contact.number);
            ((TextView) ViewCache.get(convertView, R.id.tv_location)).setText(PhoneNumberHelper.getNumberLocation(contact.number));

            // Highlighting runs only for a non-empty query. If the first character after
            // localization is not matched by the pattern, it is kept as it is in front of the
            // normalized number; an empty number stays empty.
            if (!TextUtils.isEmpty(queryStr)) {
                // Spaces are removed from the name, so it lines up with the space-free queryStr
                // for highlighting.
                String name = contact.name.replace(" ", "");
                String head = PhoneNumberHelper.getLocalizationNumber(contact.number);
                String num = PhoneNumberHelper.getNumberByPattern(head.substring(0, Math.min(1, head.length())));
                String headNumber = TextUtils.isEmpty(num) ? head.substring(0, Math.min(1, head.length())) + PhoneNumberHelper.getNumberByPattern(head) : PhoneNumberHelper.getNumberByPattern(head);
                ((KeyWordsTextView) ViewCache.get(convertView, R.id.tv_name))
                        .setSpecifiedTextsColor(
                                name,
                                queryStr,
                                ResourceUtils.getColor(R.color.color_FF79D4FF));
                ((KeyWordsTextView) ViewCache.get(convertView, R.id.tv_num))
                        .setSpecifiedTextsColor(
                                headNumber,
                                queryStr,
                                ResourceUtils.getColor(R.color.color_FF79D4FF));

            }

            // Refreshed on every bind, so a recycled view dials the contact it now shows.
            ViewCache.get(convertView, R.id.layout_item).setTag(position);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            return searchFilter;
        }

        public void setQueryStr(String queryStr) {
            this.queryStr = queryStr;
        }
    }

    /**
     * Tries a direct call first, then the dialer pre-filled with the number, then an explicitly
     * named dialer activity. Each step runs only if the one before it threw, and a failure of the
     * last step is ignored. ACTION_CALL throws a SecurityException when the call permission is
     * missing, which leads to the ACTION_DIAL fallback.
     */
    private void dialNumber(Uri callUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, callUri);
            activityRef.get().startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, callUri);
                activityRef.get().startActivity(intent);
            } catch (Exception e2) {
                try {
                    Intent intent = new Intent();
                    intent.setData(callUri);
                    intent.setClassName("com.google.android.dialer", "com.android.dialer.DialtactsActivity");
                    activityRef.get().startActivity(intent);
                } catch (Exception e3) {

                }
            }
        }
    }

    //----------------EventBus----------------------//


    /**
     * 订阅首页事件
     */
    public void onEventMainThread(CallLogChangedEvent action) {
        // Delivered on the main thread by EventBus's onEventMainThread naming. Any call-log change
        // reloads the whole list.
        reloadCallLog();
    }

    /**
     * 摘机
     */
    public void onEventMainThread(DialButtonEvent event) {
        // Gives the same haptic feedback as a keypad tap before acting on the dial button.
        if (vibrator != null) {
            vibrator.vibrate(vibrateDuration);
        }

        // With text entered, it dials that text. Otherwise it fills the input with the most recent
        // log's number; with an empty call log nothing happens.
        if (!TextUtils.isEmpty(dialingInput.getText().toString())) {
            dialNumber(Uri.fromParts("tel", dialingInput.getText().toString(), null));
            // After dialing, only the edit layout is hidden; the typed number stays in the field.
            dialingEditLayout.setVisibility(View.GONE);
        } else if (callLogAdapter.getCount() > 0) {
            // Item 0 is the most recent row after sorting. Setting its number fires the text
            // watcher, which runs a contact search for it.
            CallLogRow log = (CallLogRow) callLogAdapter.getItem(0);
            dialingEditLayout.setVisibility(View.VISIBLE);
            dialingInput.getText().clear();
            dialingInput.setText(log.log.number);
            dialingInput.setSelection(log.log.number.length());
            dialingInput.requestFocus();
        }
    }

    /**
     * A visible event shows the keypad; any other event hides it with a full panel reset. The
     * analytics event is logged in both cases.
     */
    public void onEventMainThread(DialingPanelEvent state) {
        if (state.visible) {
            showDialingPanel();
        } else {
            animateDialingHide(true);
        }
        Analytics.logEvent("DIAL_PANEL - click");
    }

    /**
     * Slides the keypad up from below over 400 ms. It does nothing while the keypad is already
     * visible or a show is already running.
     */
    private void showDialingPanel() {
        if (!keyboardVisible && !showAnimating) {
            showAnimating = true;
            //先取消搜索列表上的触摸事件序列
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // Sends ACTION_CANCEL so that any touch gesture in progress on the search list ends
            // before the list is shown again with its adapter.
            searchList.dispatchTouchEvent(event);


            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(keyboardLayout,
                    "translationY", keyboardLayout.getHeight(), 0);
            showAnimator.setDuration(400);
            showAnimator.addListener(new AnimatorUtils.AnimatorEndListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    showAnimating = false;
                    keyboardVisible = true;
                    if (dialingCallback != null) {
                        // When the slide finishes, reports whether the input holds text, so the
                        // callback learns the dialing state once the keypad is up.
                        dialingCallback.onDialingStateChanged(dialingInput != null
                                && !TextUtils.isEmpty(dialingInput.getText().toString()));
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Starts the contact load asynchronously; its results arrive after the
                    // animation has already begun.
                    loadContacts();

                    //显示拨号盘
                    findViewById(LinearLayout.class, R.id.layout_dialing).setVisibility(View.VISIBLE);
                    // Setting the adapter again resets the search list's scroll position.
                    searchList.setAdapter(searchAdapter);
                    if (!TextUtils.isEmpty(dialingInput.getText())) {
                        dialingEditLayout.setVisibility(View.VISIBLE);
                        dialingInput.requestFocus();
                    }

                    if (dialingCallback != null) {
                        dialingCallback.onDialingViewChanged(true);
                    }
                }

            });
            showAnimator.start();
        }
    }

    /**
     * 加载联系人列表
     */
    private void loadContacts() {
        // Fetches contacts on a background task and applies them on the UI thread. Only a
        // non-null, non-empty result replaces contactList and searchSourceCache; otherwise the
        // previous data stays.
        TaskScheduler.run(new Runnable() {

            @Override
            public void run() {
                final List<ContactItem> contacts = ContactManager.getInstance().getCallLogContactData();
                TaskScheduler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (contacts != null && contacts.size() != 0) {  //有联系人列表数据
                            contactList.clear();
                            contactList.addAll(contacts);
                            allContactList.addAll(contactList);
                            searchSourceCache = new ArrayList<>(contacts);
                        }
                    }
                });
            }
        });
    }

    /**
     * 恢复默认状态视图
     */
    private void resetDialingPanel() {
        // Returns to the call-log view. Clearing the input last fires the text watcher's empty
        // branch.
        findViewById(R.id.layout_dialing).setVisibility(View.GONE);
        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

        dialingEditLayout.setVisibility(View.GONE);
        dialingInput.getText().clear();
    }

    /**
     * 回到最上方
     */
    public void onEventMainThread(ScrollToTopEvent event) {
        //获取显示的第一项的位置
        int firstPosition = callLogList.getFirstVisiblePosition();
        // Example: with the first visible position at 30, the list jumps to 8 and then scrolls
        // smoothly to 0, so the animation covers at most 8 positions. At 8 or below it jumps
        // straight to the top.
        if (firstPosition > 8) {
            callLogList.setSelection(8); //先跳到第8项再平滑滚动到顶部
            callLogList.smoothScrollToPosition(0);
        } else {
            callLogList.setSelection(0);
        }
    }

    //--------------Override method--------//
    @Override
    protected void doInit() {
        // Order matters: initViews creates the views and adapters that reloadCallLog and
        // bindListeners use.
        initViews();
        reloadCallLog();
        bindListeners();
    }

    @Override
    protected boolean onBackPressed() {
        // Returns true when it handled the press. With the keypad up and the dialing layout
        // visible, only the keypad is lowered and closeDialingOnBack keeps the layout open. A
        // keypad without that layout triggers a full reset. A closed keypad with the layout still
        // visible is reset. Anything else returns false.
        boolean intercepted = false;
        if (keyboardVisible) {
            if (findViewById(R.id.layout_dialing).getVisibility() == View.VISIBLE) {
                closeDialingOnBack = true;
                animateDialingHide(false);
            } else {
                animateDialingHide(true);
            }
            intercepted = true;
        } else if (findViewById(R.id.layout_dialing).getVisibility() == View.VISIBLE) {
            resetDialingPanel();
            intercepted = true;
        }

        return intercepted;
    }

    /**
     * 视图点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.layout_view_call_show:
                EventBus.getDefault().post(new ShowThemesTabEvent());
                break;
            case R.id.iv_dial_panel:  //拨号盘按钮: brings the keypad back
                showDialingPanel();
                break;
            case R.id.fiv_dialing_call:  //拨号按钮: as the dialing button's tap
                // Calls the event handler directly instead of posting through EventBus.
                onEventMainThread(new DialButtonEvent());
                break;
            case R.id.iv_delete_input:  //拨号盘退格点击事件
                if (vibrator != null) {
                    vibrator.vibrate(vibrateDuration);
                }

                dialingInput.setFocusable(true);
                // Deletes the character before the cursor. Example: "123" with the cursor at 2
                // becomes "13"; with the cursor at 0 nothing is deleted. The edit layout hides
                // once the text is empty.
                int index = dialingInput.getSelectionStart();
                Editable editable = dialingInput.getText();
                if (index > 0) {
                    editable.delete(index - 1, index);
                }
                if (TextUtils.isEmpty(editable.toString())) {
                    dialingEditLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // When the page is hidden, an open keypad is lowered with a full reset, or a dialing
        // layout still showing is reset at once.
        super.onVisibleChanged(visible);

        if (!visible) {
            if (keyboardVisible) {
                animateDialingHide(true);
            } else if (findViewById(R.id.layout_dialing).getVisibility() == View.VISIBLE) {
                resetDialingPanel();
            }
        } else {
            Analytics.logEvent("MAIN_PAGE - log");
        }
    }

    //拨号盘按键点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only on the keypad grid. The digit is inserted at the cursor, which then moves past
        // it. Example: "12" with the cursor at 2 and a tap on 3 gives "123" with the cursor at 3.
        // If the field was hidden while still holding text, the cursor is put at 0, so the new
        // digit goes in front.
        if (parent.getAdapter() instanceof DialpadAdapter) {
            if (vibrator != null) {
                vibrator.vibrate(vibrateDuration);
            }

            dialingInput.requestFocus();
            if (dialingEditLayout.getVisibility() == View.GONE) {
                dialingEditLayout.setVisibility(View.VISIBLE);
                dialingInput.setSelection(0);
            }
            int index = dialingInput.getSelectionStart();
            Editable editable = dialingInput.getText();
            DialpadAdapter.KeyItem keyItem = (DialpadAdapter.KeyItem) keypadAdapter.getItem(position);
            editable.insert(index, keyItem.digit);
            dialingInput.setSelection(index + keyItem.digit.length());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the 0 key reacts, inserting its letters at the cursor. The cursor then moves by the
        // length of the digit, which is one character.
        if (parent.getAdapter() instanceof DialpadAdapter) {
            DialpadAdapter.KeyItem keyItem = (DialpadAdapter.KeyItem) keypadAdapter.getItem(position);
            if (keyItem.digit.equals("0")) {
                dialingInput.requestFocus();
                if (dialingEditLayout.getVisibility() == View.GONE) {
                    dialingEditLayout.setVisibility(View.VISIBLE);
                    dialingInput.setSelection(0);
                }
                int index = dialingInput.getSelectionStart();
                Editable editable = dialingInput.getText();
                editable.insert(index, keyItem.letters);
                dialingInput.setSelection(index + keyItem.digit.length());
            }
        }
        // Returning true for every key marks the long press as consumed, so the item click does
        // not also fire.
        return true;
    }

    @Override
    protected void pageOnDestroy() {
        // Unregisters from EventBus so that events no longer reach a destroyed page, and closes
        // the ad loader if it is still open.
        super.pageOnDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (nativeAdLoader != null && !nativeAdLoader.isClosed()) {
            nativeAdLoader.close();
        }
    }

    @Override
    protected void pageOnResume() {
        super.pageOnResume();
        // Reloads the log on every resume so that calls made while away show up.
        reloadCallLog();
    }

    /**
     * onDialingViewChanged fires at the start of the show and hide animations.
     * onDialingStateChanged reports whether the input holds text; the text watcher and the end of
     * the show animation both send it.
     */
    public interface DialingCallback {

        public void onDialingViewChanged(boolean visible);

        public void onDialingStateChanged(boolean open);
    }

    public void removeDialingViewCallback() {
        // Every callback use is null-checked, so after removal the page just stops notifying.
        dialingCallback = null;
    }

    public void setDialingViewCallback(DialingCallback callback) {
        dialingCallback = callback;
    }

    /**
     * Initialized as a field so initViews can set it on the header scroll view. It draws only a
     * line, ignores alpha and color filters, and reports its opacity as UNKNOWN.
     */
    private Drawable headerBackground = new Drawable() {

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.save();
            // Clips to the bottom dp2Px(1) pixels of the bounds. Example: if dp2Px(1) is 3 and the
            // height is 120, only rows 117 to 120 are filled.
            canvas.clipRect(0, bounds.height() - ScreenUtils.dp2Px(1), bounds.width(), bounds.height());
            canvas.drawColor(activityRef.get().getResources()
                    .getColor(R.color.color_FF27394C));
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // do nothing
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // do nothing
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    };


}
