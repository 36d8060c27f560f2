/*
 * Runs the main screen: three pages (online themes, call log with a dialing pad, contacts) sit in
 * a ViewPager under a bottom navigation bar, with a side drawer that opens other activities. The
 * tab shown comes from selectTab, which keeps currentPage and previousPage, moves the pager, tells
 * the pages which one became visible or hidden, and updates the navigation icons and the title.
 * The launch intent picks the first tab in onCreate, and onNewIntent picks it again later. The
 * dialer page reports pad state back through DialingCallback, which switches the floating dialing
 * button, and EventBus events from elsewhere switch tabs, toggle the title, recreate the activity
 * or close it.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.event.ShowThemesTabEvent;
import com.altetec.dialer.callsplash.colorphone.event.MainTitleEvent;
import com.altetec.dialer.callsplash.colorphone.event.ShowContactsTabEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScrollToTopEvent;
import com.altetec.dialer.callsplash.colorphone.event.ExitAppEvent;
import com.altetec.dialer.callsplash.colorphone.event.MainOpenedEvent;
import com.altetec.dialer.callsplash.colorphone.event.DialButtonEvent;
import com.altetec.dialer.callsplash.colorphone.event.LanguageChangedEvent;
import com.altetec.dialer.callsplash.colorphone.event.DialingPanelEvent;
import com.altetec.dialer.callsplash.colorphone.notification.NotificationAnswerManager;
import com.altetec.dialer.callsplash.colorphone.page.ContactPage;
import com.altetec.dialer.callsplash.colorphone.page.DialerPage;
import com.altetec.dialer.callsplash.colorphone.page.ThemeTabPage;
import com.altetec.dialer.callsplash.colorphone.page.base.BasePage;
import com.altetec.dialer.callsplash.colorphone.page.base.PageViewAdapter;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;
import com.altetec.dialer.callsplash.colorphone.manager.DoubleClickListener;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.UsageStats;
import com.altetec.dialer.callsplash.colorphone.view.drawer.CustomDurationDrawerLayout;
import com.altetec.dialer.callsplash.colorphone.view.drawer.DrawerItemView;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, DialerPage.DialingCallback {


    /**
     * These three pages are created in setupPager and are null until it runs.
     */
    public ThemeTabPage onlineThemePage;
    public DialerPage callLogPage;
    public ContactPage contactPage;

    /**
     * The list order is the tab index used everywhere: 0 themes, 1 call log, 2 contacts.
     */
    private List<BasePage> pages = new ArrayList<>();
    /**
     * -1 means no tab chosen yet; it stays so from setupPager until handleIntent calls selectTab,
     * and onBackPressed, onPause and onResume index pages with it.
     */
    private int currentPage = -1;
    private int previousPage = 0;

    private ViewPager pager;

    private DrawerItemView drawerItemView = null;
    private CustomDurationDrawerLayout drawerLayout;
    private RelativeLayout leftContainer;
    /**
     * Time of the last back press that reached the double-press check; 0 until the first one.
     */
    private long lastBackPressTime;
    private boolean dialingViewVisible = false;
    private boolean dialingActive = false;
    /**
     * Cleared after the first tap on the second navigation tab, so the pad opens unasked only once
     * per activity instance.
     */
    private boolean firstDialingShow = true;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static boolean alive = false;

    /** True between onResume and onPause; NotificationScheduler sends nothing while it is. */
    public static boolean isShowing = false;


    /**
     * Shows the message flash intro only once. The preference is set before
     * the overlay is shown, so a later call never shows it again. It does nothing below KitKat.
     */
    private void showMessageFlashIntroOnce() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (!PreferenceHelper.getBoolean("MESSAGE_FLASH_EVER_SHOW_INTRO", false)) {
            PreferenceHelper.setBoolean("MESSAGE_FLASH_EVER_SHOW_INTRO", true);

            findViewById(R.id.layout_message_flash_guide).setVisibility(View.VISIBLE);

            Analytics.logEvent("SMS_FLASH - intro - show");
        }
    }

    /**
     * Assigns currentPage before calling pager.setCurrentItem. That call can fire onPageSelected,
     * which calls back into this method; the reentrant call then sees currentPage equal to
     * pageIndex and does nothing. Indices outside 0 to 2 would fail in pages.get.
     */
    private void selectTab(int pageIndex) {
        if (currentPage != pageIndex) {
            // On the first call previousPage falls back to 0. If the first tab is also 0, page 0
            // is first hidden and then shown again.
            if (currentPage == -1) {
                previousPage = 0;
            } else {
                previousPage = currentPage;
            }
            currentPage = pageIndex;

            pager.setCurrentItem(currentPage);
            pages.get(previousPage).becomeInVisiblePub();
            pages.get(currentPage).becomeVisiblePub();

            // Leaving tab 1 runs resetNaviIcon(1), which also hides the dialing button and posts a
            // pad-hide event, so switching away from the call log closes the pad.
            if (currentPage == 0) {
                selectNaviIcon(0);
                resetNaviIcon(1);
                resetNaviIcon(2);
                updateTitle(0);
            } else if (currentPage == 1) {
                resetNaviIcon(0);
                selectNaviIcon(1);
                resetNaviIcon(2);
                updateTitle(1);
            } else if (currentPage == 2) {
                resetNaviIcon(0);
                resetNaviIcon(1);
                selectNaviIcon(2);
                updateTitle(2);
            }
        }
    }

    /**
     * Takes dp values and converts them to pixels before setting the size.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ScreenUtils.dp2Px(width);
        layoutParams.height = ScreenUtils.dp2Px(height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Needs setupPager to have run, because selectTab uses the pager and the pages list. Order of
     * checks: ACTION_VIEW or the missed-call flag goes to tab 1, then the fake-number flag to tab
     * 2, then each card flag to tab 1, and anything else to tab 0.
     */
    private void handleIntent() {
        String action = getIntent().getAction();

        boolean isMissedCallNotify = getIntent().getBooleanExtra("is_from_missed_call_notify", false);
        boolean isFakeNumberNotify = getIntent().getBooleanExtra("is_from_guide_fake_notify", false);
        boolean isCardViewLockMissed = getIntent().getBooleanExtra("is_from_card_view_lock_missed", false);
        boolean isCardViewReject = getIntent().getBooleanExtra("is_from_card_view_reject", false);
        boolean isCardViewNoContact = getIntent().getBooleanExtra("if_from_card_no_contact", false);
        // && binds tighter than ||, so this reads (action is ACTION_VIEW) or isMissedCallNotify;
        // with a null action and the missed-call flag set, tab 1 is still chosen.
        if (action != null && action.equals(Intent.ACTION_VIEW) || isMissedCallNotify) {
            selectTab(1);
        } else if (isFakeNumberNotify) {
            selectTab(2);
        } else if (isCardViewLockMissed) {
            selectTab(1);
        } else if (isCardViewReject) {
            selectTab(1);
        } else if (isCardViewNoContact) {
            selectTab(1);
        } else {
            selectTab(0);
        }
        // The missed-call counter is cleared after the tab is chosen and only for the missed-call
        // flag, not for the card flags that also open tab 1.
        if (isMissedCallNotify) {
            PreferenceHelper.setInt("notify_missed_count", 0);
        }
    }

    private void updateTitle(int pageIndex) {
        // Any index other than 1 or 2 falls back to the themes title.
        int titleRes = pageIndex == 0 ? R.string.main_title_call_theme :
                pageIndex == 1 ? R.string.main_title_call_log :
                        pageIndex == 2 ? R.string.main_title_call_contact : R.string.main_title_call_theme;

        getView(TextView.class, R.id.tv_main_title).setText(titleRes);
    }


    private void exit() {
        exitApp();
    }

    private void selectNaviIcon(int naviViewIndex) {
        if (naviViewIndex == 0) {
            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_first);
            imageView.setImageResource(R.drawable.ic_bottom_navi_theme_selected);
        } else if (naviViewIndex == 1) {
            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_second);
            imageView.setImageResource(R.drawable.ic_dialing_button);
            // The selected call-log icon is shown at 40dp; resetNaviIcon sets it back to 24dp.
            setViewSize(imageView, 40, 40);
        } else if (naviViewIndex == 2) {
            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_third);
            imageView.setImageResource(R.drawable.ic_bottom_navi_contact_selected);
        }
    }

    /**
     * The new-user duration is recorded only on the first exit, since APP_EVER_EXIT stays true
     * afterwards. The exit time is marked on every call before finish().
     */
    private void exitApp() {
        if (InstallInfo.isNewUser() && !PreferenceHelper.getBoolean("APP_EVER_EXIT", false)) {
            UsageStats.statNewUserDuration();
            PreferenceHelper.setBoolean("APP_EVER_EXIT", true);
        }
        UsageStats.markTime("APP_EXIT_LAST_TIME");
        finish();
    }

    private void resetNaviIcon(int naviViewIndex) {
        if (naviViewIndex == 0) {
            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_first);
            imageView.setImageResource(R.drawable.ic_bottom_navi_theme_unselected);
        } else if (naviViewIndex == 1) {
            // Hiding the pad here is what makes leaving the call-log tab close it.
            hideDialingButton();
            postDialingHide();

            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_second);
            imageView.setImageResource(R.drawable.ic_bottom_navi_call_unselected);
            setViewSize(imageView, 24, 24);
        } else if (naviViewIndex == 2) {
            ImageView imageView = getView(ImageView.class, R.id.iv_bottom_navi_third);
            imageView.setImageResource(R.drawable.ic_bottom_navi_contact_unselected);
        }
    }

    private void initExtras() {

    }

    private void initViews() {
        // greenrobot EventBus throws if a subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        drawerLayout = findViewById(CustomDurationDrawerLayout.class, R.id.simple_navigation_drawer);
        leftContainer = findViewById(RelativeLayout.class, R.id.layout_LeftContainer);
        ViewGroup.LayoutParams layoutParams = leftContainer.getLayoutParams();
        // The drawer panel is 70% of the screen width; for example a 1080px screen gives 756px.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.7);

        if (!PreferenceHelper.getBoolean("call_flash_first_intro", false)) {
            PreferenceHelper.setBoolean("CALL_FLASH_INTRO_IS_SHOWING", true);
            TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        setupPager();

        View mainTitle = findViewById(R.id.layout_main_title);

        // A double tap on the title bar posts ScrollToTopEvent for whichever page listens for it.
        mainTitle.setOnTouchListener(new DoubleClickListener(new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                EventBus.getDefault().post(new ScrollToTopEvent());
            }
        }));
    }

    /**
     * True only when calls have to be answered through the notification listener service and that
     * service is not enabled; onResume uses it to show or hide layout_warn.
     */
    private boolean needsNLServiceWarning() {
        return NotificationAnswerManager.needAnswerByNLService() && !NotificationAnswerManager.isNLServiceEnabled();
    }

    private void bindClickListeners() {
        // Every view listed here sends its taps to onClick; a view id has to be in this list for
        // its case in onClick to run.
        bindClicks(new int[]{R.id.layout_menu
                , R.id.layout_drawer_contacts
                , R.id.layout_drawer_settings
                , R.id.layout_drawer_rate
                , R.id.layout_drawer_about
                , R.id.layout_drawer_head
                , R.id.layout_bottom_navi_first, R.id.layout_bottom_navi_second, R.id.layout_bottom_navi_third
                , R.id.iv_dialing_button
                , R.id.tv_main_title
                , R.id.tv_test
                , R.id.layout_drawer_message_flash
                , R.id.layout_drawer_fake_call
                , R.id.layout_message_intro
                , R.id.layout_drawer_custom_theme
                , R.id.layout_enable
                , R.id.iv_close
                , R.id.iv_main_message
                , R.id.layout_message_flash_guide
                , R.id.layout_warn}, this);
    }

    /**
     * The floating dialing button takes the place of the second navigation icon while the pad is
     * open.
     */
    private void showDialingButton() {
        setViewVisible(R.id.iv_dialing_button);
        setViewInvisible(R.id.iv_bottom_navi_second);
    }

    private void hideDialingButton() {
        setInvisible(R.id.iv_dialing_button);

        // The icon is reset to the plain dialing image, so the next show starts without the
        // in-call look set by onDialingStateChanged.
        ImageView dialingButton = getView(ImageView.class, R.id.iv_dialing_button);
        dialingButton.setImageResource(R.drawable.ic_dialing_button);
        setViewVisible(R.id.iv_bottom_navi_second);
    }

    private void postDialingShow() {
        EventBus.getDefault().post(new DialingPanelEvent(true));
    }

    private void postDialingHide() {
        EventBus.getDefault().post(new DialingPanelEvent(false));
    }

    private void requestDialing() {
        postDialingShow();
    }


    /**
     * While dialing, a tap sends DialButtonEvent, presumably to place the call. Otherwise the tap only
     * closes the dialing pad.
     */
    private void onDialingButtonClick() {
        if (dialingActive) {
            EventBus.getDefault().post(new DialButtonEvent());
        } else {
            postDialingHide();
        }
    }

    /**
     * Closes the drawer 500ms later on the UI thread, after the chosen activity has been started.
     */
    private void closeDrawerDelayed() {
        TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(leftContainer);
            }
        });
    }

    private void setupPager() {
        pager = findViewById(R.id.layout_view_pager);

        onlineThemePage = new ThemeTabPage(this, R.layout.activity_online_themes, true);
        // The theme subtab requested at launch is passed into the theme page before it is used.
        onlineThemePage.onlineType = getIntent().getIntExtra("theme_which_type", 0);

        callLogPage = new DialerPage(this, R.layout.layout_main_call_log_page, true);
        callLogPage.setDialingViewCallback(this);
        contactPage = new ContactPage(this, R.layout.activity_caller_contact, false);

        pages.add(onlineThemePage);
        pages.add(callLogPage);
        pages.add(contactPage);


        // With three pages, a limit of 2 keeps all of them in memory once created.
        pager.setOffscreenPageLimit(2);
        // Each page is set up lazily the first time the pager asks for its view; didInit stops
        // initLazy from running twice.
        pager.setAdapter(new PageViewAdapter(pages.size(), new PageViewAdapter.ViewProvider() {
            @Override
            public View getViewPage(int pos) {
                BasePage homeTabPage = pages.get(pos);
                if (!homeTabPage.didInit()) {
                    homeTabPage.initLazy();
                }
                return homeTabPage.getView();
            }
        }));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab too, so icons, title and page visibility stay in
                // step with the pager.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // currentPage is still -1 here; handleIntent sets the real tab once setupPager returns.
        pager.setCurrentItem(currentPage);
    }

    private void showMainTitle() {
        if(findViewById(R.id.layout_main_title).getVisibility() == View.GONE) {
            findViewById(R.id.layout_main_title).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open message-flash guide is closed first and takes the press.
        if(findViewById(R.id.layout_message_flash_guide).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_message_flash_guide).setVisibility(View.GONE);
            return;
        }
        // The current page can take the back press itself; only if it returns false does the
        // double-press exit check run.
        if (pages.get(currentPage).onBackPressedPub()) {
            //do nothing
        } else {
            // A second press within 3000ms exits. For example, presses at 10000ms and 11500ms: the
            // first shows the quit toast and stores 10000, the second sees 1500 ≤ 3000 and exits.
            if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
                ToastUtils.showToast(R.string.quit_tips, Toast.LENGTH_SHORT);
            } else {
                exit();
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_menu:
                drawerLayout.openDrawer(leftContainer);
                break;
            case R.id.iv_main_message:
                startActivity(new Intent(this, MessageFlashShowActivity.class));
                break;
            case R.id.layout_bottom_navi_first:
                selectTab(0);
                showMainTitle();
                break;
            case R.id.layout_bottom_navi_second: {
                // The first tap from another tab only switches to the call log; a tap while
                // already on it opens the pad.
                if (currentPage != 1) {
                    selectTab(1);
                } else {
                    requestDialing();

                    Analytics.logEvent("DIALING - show - by click");
                }

                showMainTitle();
                // The first tap on this tab in an activity instance also opens the pad. If the
                // call log was already current, the pad request is therefore posted twice on that
                // tap, and both analytics events are logged.
                if (firstDialingShow) {
                    requestDialing();
                    firstDialingShow = false;

                    Analytics.logEvent("DIALING - show - default");
                }
                break;
            }
            case R.id.layout_bottom_navi_third:
                // Checked before selectTab, so the title is shown again when coming from another tab.
                if (currentPage != 2) {
                    showMainTitle();
                }
                selectTab(2);
                break;
            case R.id.iv_dialing_button: {
                onDialingButtonClick();

                break;
            }
            case R.id.iv_close: {
                findViewById(R.id.layout_message_flash_guide).setVisibility(View.GONE);
                break;
            }
            case R.id.layout_enable: {
                findViewById(R.id.layout_message_flash_guide).setVisibility(View.GONE);
                startActivity(new Intent(this, MessageFlashShowActivity.class));
                break;
            }
            case R.id.layout_drawer_settings:
                startActivity(new Intent(this, SettingActivity.class));
                closeDrawerDelayed();
                break;

            case R.id.layout_drawer_fake_call: {
                startActivity(new Intent(this, FakeCallStartActivity.class));
                closeDrawerDelayed();
                break;
            }
            case R.id.layout_drawer_message_flash: {
                startActivity(new Intent(this, MessageFlashShowActivity.class));
                closeDrawerDelayed();
                break;
            }
            case R.id.layout_drawer_custom_theme: {
                startActivity(new Intent(this, CustomThemeActivity.class));
                closeDrawerDelayed();
                break;
            }

            case R.id.layout_drawer_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.layout_warn: {
                // Before asking for notification-listener access, the manager is given this
                // activity and marked as having a request pending.
                NotificationAnswerManager.getInstance().setRequestStatus(true);
                NotificationAnswerManager.getInstance().setRequestActivity(this);
                NotificationAnswerManager.requestNLServicePermission(this);
                NotificationAnswerManager.showPermissionDialog(false, null, null);
                break;
            }
            case R.id.layout_message_intro: {
                findViewById(R.id.layout_message_flash_guide).setVisibility(View.GONE);
                startActivity(new Intent(this, MessageFlashShowActivity.class));

                Analytics.logEvent("SMS_FLASH - intro - click");
                break;
            }

            default:
                break;
        }
    }

    /**
     * FlurryAgent.init runs before super.onCreate. After setContentView, initViews (which builds
     * the pager) has to come before handleIntent, which selects a tab, and bindClickListeners
     * comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        alive = true;
        initExtras();
        initViews();
        handleIntent();
        bindClickListeners();

        RetentionReporter.reportActivity();

        EventBus.getDefault().post(new MainOpenedEvent());

        ///statistics alarm go app
        if (callFrom("NOTIFY_CALL_THEME")) {
            Analytics.logEvent("NOTIFY_CLICK - call theme");
        }

        if (callFrom("NOTIFY_MISSED_CALL")) {
            Analytics.logEvent("NOTIFY_CLICK - missed call");
        }

        if (callFrom("NOTIFY_NAME_NEW_ONLINE_THEME")) {
            Analytics.logEvent("NOTIFY - CLICK - new_online_theme");
        }

        // Below KitKat the message flash drawer entry is hidden; showMessageFlashIntroOnce also
        // returns early there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.layout_drawer_message_flash).setVisibility(View.GONE);
        }

        showMessageFlashIntroOnce();

        UsageStats.markTime("ENTER_MAIN_ACTIVITY_TIME");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        alive = false;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Every page gets its destroy hook, and then the dialer page's callback to this activity
        // is removed.
        for (BasePage page : pages) {
            page.pageOnDestroyPub();
        }
        if (callLogPage != null) {
            callLogPage.removeDialingViewCallback();
        }
    }

    /**
     * Called by DialerPage; while a number is being dialed the floating button shows the call icon
     * and a tap posts DialButtonEvent.
     */
    @Override
    public void onDialingStateChanged(boolean dialing) {
        this.dialingActive = dialing;

        if (dialingActive) {
            ImageView dialingButton = getView(ImageView.class, R.id.iv_dialing_button);
            dialingButton.setImageResource(R.drawable.ic_dialing_call);
        } else {
            ImageView dialingButton = getView(ImageView.class, R.id.iv_dialing_button);
            dialingButton.setImageResource(R.drawable.ic_dialing_button);
        }
    }

    @Override
    public void onDialingViewChanged(boolean visible) {
        this.dialingViewVisible = visible;

        if (!dialingViewVisible) {
            hideDialingButton();
            setViewVisible(R.id.layout_bottom_seperator);
        } else {
            showDialingButton();
            setViewGone(R.id.layout_bottom_seperator);
        }
    }

    public void onEventMainThread(ShowContactsTabEvent event) {
        selectTab(2);
    }

    public void onEventMainThread(ExitAppEvent event) {
        exitApp();
    }

    public void onEventMainThread(LanguageChangedEvent event) {
        // The activity is rebuilt, so onCreate runs again and the tab is chosen again from the
        // launch intent.
        recreate();
    }

    public void onEventMainThread(MainTitleEvent event) {

        if (event.checked) {
            findViewById(R.id.layout_main_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_main_title).setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(ShowThemesTabEvent event) {
        selectTab(0);
    }

    /**
     * Reads the new intent directly without setIntent, so getIntent() still returns the launch
     * intent. Unlike handleIntent, ACTION_VIEW is not checked here, and the missed-call counter is
     * cleared before the tab is chosen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        boolean isMissedCallNotify = intent.getBooleanExtra("is_from_missed_call_notify", false);
        boolean isFakeNumberNotify = intent.getBooleanExtra("is_from_guide_fake_notify", false);
        boolean isCardViewLockMissed = intent.getBooleanExtra("is_from_card_view_lock_missed", false);
        boolean isCardViewReject = intent.getBooleanExtra("is_from_card_view_reject", false);
        boolean isCardViewNoContact = intent.getBooleanExtra("if_from_card_no_contact", false);

        if (isMissedCallNotify) {
            PreferenceHelper.setInt("notify_missed_count", 0);
            selectTab(1);
        } else if (isFakeNumberNotify) {
            selectTab(2);
        } else if (isCardViewLockMissed) {
            selectTab(1);
        } else if (isCardViewReject) {
            selectTab(1);
        } else if (isCardViewNoContact) {
            selectTab(1);
        } else {
            selectTab(0);
        }

        showMessageFlashIntroOnce();

        // A nonzero theme type also moves the theme page's own pager to the matching subtab, even
        // when another main tab was just chosen.
        if (intent.getIntExtra("theme_which_type", 0) != 0) {
            onlineThemePage.pager.setCurrentItem(ThemeTabPage.onlineTypeToTabPos(intent.getIntExtra("theme_which_type", 0)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;

        // Only the current page is paused and hidden, but onResume resumes all pages.
        pages.get(currentPage).pageOnPausePub();
        pages.get(currentPage).becomeInVisiblePub();
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        for (BasePage page : pages) {
            page.pageOnResumePub();
        }

        pages.get(currentPage).becomeVisiblePub();
        pages.get(currentPage).pageOnVisibleResumePub();

        // The warning is checked again on each resume, so it goes away once the user returns with
        // the service enabled.
        if (needsNLServiceWarning()) {
            findViewById(R.id.layout_warn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_warn).setVisibility(View.GONE);
        }
    }

}
