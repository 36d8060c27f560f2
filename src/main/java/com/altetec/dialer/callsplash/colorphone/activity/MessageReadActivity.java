/*
 * Shows the flash screen for incoming SMS: an optional envelope intro, then the pending messages
 * one at a time, newest first, with buttons to step back, reply, open details or leave, plus a
 * native ad. Messages come from SmsInboxManager into messages, and currentIndex is the 1-based
 * position of the one on screen; showMessage renders that entry and the cancel button moves
 * currentIndex down. The intro path runs playIntroAnim, then a tap on the open button,
 * flipEnvelope, loadMessages and fadeOutIntro. animationDone records that the intro has reached
 * the messages, so onResume knows which path to resume. Leaving goes through markReadAndExit or
 * clearAllAndExit, which also write the MESSAGE_NO_READ_NUM preference.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.bean.SmsEntry;
import com.altetec.dialer.callsplash.colorphone.entity.MessageIndex;
import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;
import com.altetec.dialer.callsplash.colorphone.manager.CallFlashWindow;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.SmsInboxManager;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.view.MessageFlashShowView;
import com.altetec.dialer.callsplash.colorphone.view.Rotate3dAnimation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageReadActivity extends BaseActivity implements View.OnClickListener {

    private boolean                 needAnim;
    /**
     * False while the envelope intro is still pending; set true when messages are loaded directly
     * or when the flip starts, and read by onResume to choose between reloading messages and
     * replaying the intro.
     */
    private boolean                 animationDone;

    /**
     * Measured heights of the scroll view's child and of the scroll view itself, written after
     * layout by checkScrollShadow.
     */
    private int                     contentHeight;
    private int                     scrollContentHeight;


    /**
     * True when entries below currentIndex remain, so the cancel button steps to the next message
     * instead of leaving.
     */
    private boolean                 hasPrevious;
    /**
     * Set on the first tap of the open button so later taps don't start another envelope flip.
     */
    private boolean                 openClicked;

    private AdManager nativeAdLoader;

    /**
     * Pending entries as returned by SmsInboxManager.getAll(); read from the end, so the last
     * entry is shown first.
     */
    private List<MessageIndex> messages = new ArrayList<>();

    private String                  receiveNumber;
    /**
     * 1-based position in messages of the entry on screen: messages.get(currentIndex - 1) is that
     * entry, and 0 means nothing is shown.
     */
    private int                     currentIndex;
    /**
     * Number and formatted time of the entry on screen, taken from the index entry so the fail
     * layout can still show them when the message body can't be loaded.
     */
    private String                  currentNumber;
    private String currentTime;

    private void initFromIntent() {
        // Without NEED_ANIM the messages show at once; with it the envelope intro runs first and
        // loadMessages waits until the flip starts.
        needAnim = getIntent().getBooleanExtra("NEED_ANIM", false);
        receiveNumber = getIntent().getStringExtra("RECEIVE_NUMBER");
        if (needAnim) {
            animationDone = false;
            playIntroAnim();
        } else {
            animationDone = true;
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_message_anim).setVisibility(View.GONE);
            loadMessages();
        }
    }

    private void animateButton(View view) {
        Animation operatingAnim = AnimationUtils
                .loadAnimation(ApplicationEx.getInstance(), R.anim.anim_message_button);
        view.startAnimation(operatingAnim);
    }

    /**
     * Falls back to the default head icon when no photo URI is known for the number or when
     * setting the URI throws.
     */
    private void loadHeadImage(String number) {
        Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(number);
        if (photoUri == null) {
            findViewById(ImageView.class, R.id.iv_head).setImageResource(R.drawable.ico_message_head);
        } else {
            try{
                findViewById(ImageView.class, R.id.iv_head).setImageURI(photoUri);
            } catch (Exception e) {
                findViewById(ImageView.class, R.id.iv_head).setImageResource(R.drawable.ico_message_head);
            }
        }
    }

    private void loadMessages() {
        messages = SmsInboxManager.getInstance().getAll();
        // currentIndex starts at the list size so the newest entry is shown first; for example,
        // three entries give currentIndex 3 and show messages.get(2).
        currentIndex = messages.size();
        if (currentIndex != 0) {
            showMessage();
        } else {
            // With nothing pending, the stored entries and unread count are cleared, the screen
            // finishes and the composer opens for the number from the intent; finish() only
            // schedules the close, so the call below still runs.
            clearAllAndExit();
            SmsInboxManager.getInstance().goToSendSMS(receiveNumber);
        }

    }

    private void clearButtonAnim(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    private void playIntroAnim() {
        // saveIndex runs on a background task and the views change only afterwards on the UI
        // thread, so the envelope appears after the received number is stored.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                SmsInboxManager.getInstance().saveIndex(receiveNumber);
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.layout_content).setVisibility(View.GONE);
                        findViewById(R.id.layout_message_anim).setVisibility(View.VISIBLE);
                        // Shows the contact name for the received number, or the number itself
                        // when no name is found; nothing is set when the intent carried no number.
                        if (!TextUtils.isEmpty(receiveNumber)) {
                            String name = CallLogHelper.getInstance().getNameByNumber(receiveNumber);
                            if (TextUtils.isEmpty(name)) {
                                name = receiveNumber;
                            }
                            findViewById(TextView.class, R.id.tv_display).setText(name);
                        }
                        // Starts the button animation that fadeOutIntro or the later button
                        // clears.
                        animateButton(findViewById(LinearLayout.class, R.id.layout_open_message));
                    }
                });
            }
        });
    }

    private void flipEnvelope(View view) {
        // The pivot is the view's horizontal middle at its top edge; the width is halved as an int
        // first, so a width of 301 px gives a pivot at 150. The view rotates 180 degrees about the
        // X axis over 2000 ms, and fill-after keeps it flipped.
        final float centerX = view.getMeasuredWidth()/2;
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, 180,
                centerX, 0.0f, 0.0f, Rotate3dAnimation.AXIS_X, false);

        rotate3dAnimation.setDuration(2000);
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Messages load as soon as the flip begins, so the content is ready behind the
                // envelope; the flash effect starts 500 ms later in mode 1 with the type stored
                // under MESSAGE_FLASH_TYPE, default 0.
                loadMessages();
                animationDone = true;
                TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
                    @Override
                    public void run() {
                        int type = PreferenceHelper.getInt("MESSAGE_FLASH_TYPE", 0);
                        findViewById(MessageFlashShowView.class, R.id.flash_view).setMode(1);
                        findViewById(MessageFlashShowView.class, R.id.flash_view).startAnim(type);
                    }
                });
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // One second after the flip ends, the delay runs on the background scheduler and
                // then hops back to the UI thread, since fadeOutIntro touches views.
                TaskScheduler.schedule(1000L, new Runnable() {
                    @Override
                    public void run() {
                        TaskScheduler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fadeOutIntro();
                            }
                        });

                    }
                });

            }
        });
        view.startAnimation(rotate3dAnimation);
    }

    /**
     * The comparison is posted so it runs after layout, when getHeight() returns real sizes. The
     * shadow shows only when the content is taller than the scroll view, for example 900 px of
     * content in a 600 px view. A scroll view with no child leaves the shadow as it was.
     */
    private void checkScrollShadow() {
        final View child = findViewById(ScrollView.class, R.id.scroll_content).getChildAt(0);
        findViewById(ScrollView.class, R.id.scroll_content).post(new Runnable() {
            @Override
            public void run() {
                if (child != null) {
                    contentHeight = child.getHeight();
                    scrollContentHeight = findViewById(ScrollView.class, R.id.scroll_content).getHeight();
                    if (scrollContentHeight < contentHeight) {
                        findViewById(ImageView.class, R.id.iv_shadow).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(ImageView.class, R.id.iv_shadow).setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void fadeOutIntro() {

        // Cross-fades over 1500 ms: the intro's alpha goes from 1 to 0 while the content's goes
        // from 0 to 1, so at value 0.25 the intro is at 0.25 and the content at 0.75.
        ValueAnimator animator = ValueAnimator.ofFloat(1,0);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                findViewById(RelativeLayout.class, R.id.layout_message_anim).setAlpha(cur);
                findViewById(LinearLayout.class, R.id.layout_content).setAlpha(1 - cur);
            }
        });
        animator.addListener(new AnimatorUtils.AnimatorEndListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                clearButtonAnim(findViewById(LinearLayout.class, R.id.layout_open_message));
                // The content is made visible at alpha 0 when the fade starts, so it doesn't
                // appear at full opacity before the first update.
                findViewById(LinearLayout.class, R.id.layout_content).setVisibility(View.VISIBLE);
                findViewById(LinearLayout.class, R.id.layout_content).setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the fade ends, the flash effect stops and the intro layout is set to GONE
                // so it no longer covers the content or takes touches.
                findViewById(MessageFlashShowView.class, R.id.flash_view).stopAnim();
                findViewById(RelativeLayout.class, R.id.layout_message_anim).setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void bindClickListeners() {
        findViewById(R.id.layout_cancel).setOnClickListener(this);
        findViewById(R.id.layout_reply).setOnClickListener(this);
        findViewById(R.id.layout_open_message).setOnClickListener(this);
        findViewById(R.id.layout_later).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    /**
     * Reads the entry at currentIndex - 1, then loads the full message by its indexId. On success
     * it shows the sender's name, the time and the body, and the lower button label depends on
     * whether earlier entries remain. On failure the fail layout shows only the name and the time
     * kept from the index entry.
     */
    private void showMessage() {
        int id = messages.get(currentIndex-1).indexId;
        currentNumber = messages.get(currentIndex-1).number;
        currentTime = DateHelper.getTimeString(messages.get(currentIndex-1).timestamp);
        SmsEntry message = SmsInboxManager.getInstance().getSmsData(id);
        if (message != null) {
            findViewById(R.id.layout_read_suc).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_fail).setVisibility(View.GONE);
            String number = message.address;
            loadHeadImage(number);
            String name = CallLogHelper.getInstance().getNameByNumber(number);
            if (TextUtils.isEmpty(name)) {
                name = number;
            }
            String time = DateHelper.getTimeString(message.date);
            String content = message.body;

            findViewById(TextView.class, R.id.tv_number).setText(name);
            findViewById(TextView.class, R.id.tv_time).setText(time);
            findViewById(TextView.class, R.id.tv_content).setText(content);

            // At position 1 no further entries remain, so the button is labelled to close and
            // hasPrevious stops the stepping; with three entries this is reached after two cancel
            // taps.
            if (currentIndex == 1) {
                hasPrevious = false;
                findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.text_cancel_letter));

            } else {
                findViewById(TextView.class, R.id.tv_desc).setText(ResourceUtils.getString(R.string.text_next_message));
                hasPrevious = true;
            }
            // Rechecked for each message, since the body length changes the content height.
            checkScrollShadow();
        } else {
            findViewById(R.id.layout_read_suc).setVisibility(View.GONE);
            findViewById(R.id.layout_fail).setVisibility(View.VISIBLE);
            loadHeadImage(currentNumber);
            String name = CallLogHelper.getInstance().getNameByNumber(currentNumber);
            if (TextUtils.isEmpty(name)) {
                name = currentNumber;
            }
            findViewById(TextView.class, R.id.tv_number).setText(name);
            findViewById(TextView.class, R.id.tv_time).setText(currentTime);
        }
    }

    /**
     * An index of 0, an index past the list, or an empty list skips the per-message updates and
     * clears everything. Otherwise the shown entry is marked read and the earlier ones stay unread;
     * everything is cleared only when the updates throw.
     */
    private void markReadAndExit() {
        if (currentIndex == 0 || currentIndex > messages.size() || messages.size() == 0) {
            clearAllAndExit();
            return;
        }
        try {
            // Stores how many entries remain unread: showing position 3 leaves 2, and position 1
            // leaves 0.
            PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", currentIndex-1);
            SmsInboxManager.getInstance().updateReadStatus(messages.get(currentIndex-1));
            SmsInboxManager.getInstance().updateCache();
            finish();
        } catch (Exception e) {
            Logger.error(e);
            clearAllAndExit();
        }
    }

    /**
     * Drops the whole pending set by resetting the unread count to 0 and calling deleteAll. It is
     * used when there are no entries to show, when the read update throws, and by the close
     * button.
     */
    private void clearAllAndExit() {
        PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 0);
        SmsInboxManager.getInstance().deleteAll();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back marks the shown entry read and saves the remaining count, then finishes.
        markReadAndExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The detail link and the reply button both open the composer. The screen closes, with
            // the unread count reset to 0, only when needAlive() returns false; otherwise it stays
            // open.
            case R.id.tv_detail:
                SmsInboxManager.getInstance().goToSendSMS(currentNumber);
                SmsInboxManager.getInstance().updateReplyStatus(currentNumber);
                if (!SmsInboxManager.getInstance().needAlive()) {
                    PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 0);
                    finish();
                }
                break;
            case R.id.iv_close:
                markReadAndExit();
                clearAllAndExit();
                break;
            case R.id.iv_setting:
                startActivity(new Intent(MessageReadActivity.this, CallSettingActivity.class));
                finish();
                break;
            case R.id.layout_open_message:
                if (!openClicked) {
                    openClicked = true;
                    flipEnvelope(findViewById(ImageView.class, R.id.iv_mail_top));
                    Analytics.logEvent("SMS_FLASH - read_view - open");
                }

                break;
            case R.id.layout_later:
                // Later closes without marking anything read or changing the stored count, so the
                // entries stay pending.
                clearButtonAnim(findViewById(LinearLayout.class, R.id.layout_open_message));
                finish();
                Analytics.logEvent("SMS_FLASH - read_view - later");
                break;
            case R.id.layout_cancel:
                // Cancel marks the shown entry read and steps back one, so from position 3 it
                // shows position 2; on the last remaining entry it leaves through markReadAndExit
                // instead.
                if (hasPrevious) {
                    SmsInboxManager.getInstance().updateReadStatus(messages.get(currentIndex-1));
                    currentIndex--;
                    showMessage();
                } else {
                    markReadAndExit();
                }
                Analytics.logEvent("SMS_FLASH - read_view - cancel");
                break;
            case R.id.layout_reply:
                // Reply passes the shown entry itself to updateReplyStatus, whereas the detail
                // link passes only the number.
                SmsInboxManager.getInstance().updateReplyStatus(messages.get(currentIndex-1));
                SmsInboxManager.getInstance().goToSendSMS(messages.get(currentIndex-1).number);
                if (!SmsInboxManager.getInstance().needAlive()) {
                    PreferenceHelper.setInt("MESSAGE_NO_READ_NUM", 0);
                    finish();
                }
                Analytics.logEvent("SMS_FLASH - read_view - reply");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a double registration, and onDestroy unregisters with the
        // same check; the registration is what delivers HomeKeyEvent to onEventMainThread.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_message_read);
        // initFromIntent must run after setContentView because it looks up views; the listeners
        // are bound last.
        initFromIntent();
        loadAd();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A HomeKeyEvent closes the screen the same way as the close button.
     */
    public void onEventMainThread(HomeKeyEvent event) {
        markReadAndExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after the intro reloads the inbox, which resets currentIndex to the newest
        // entry and picks up messages that arrived in the meantime; before that point the intro is
        // set up again.
        if (animationDone) {
            loadMessages();
        } else {
            playIntroAnim();
        }
    }

    private void loadAd() {
        // An existing AdManager is reused unless it is null or closed, and refreshAD(true) is
        // called either way, so each call requests an ad.
        if(nativeAdLoader == null || nativeAdLoader.isClosed()) {
            String facebookId = AdUnitIds.getInstance().getFacebookId(1017);
            String admobId = AdUnitIds.getInstance().getAdmobId(1017);
            String adxId = "";
            String mopubNativeId = AdUnitIds.getInstance().getMopubNativeId(1017);
            // The binder gets the whole window's decor view as its root; the ad ID lookups and the
            // clickable settings in the binder all use the same placement number.
            nativeAdLoader = new AdManager(new MessageReadAdLoader(getWindow().getDecorView(),facebookId, admobId,
                    2, adxId, "", mopubNativeId
                    , "", false));
            nativeAdLoader.setRefreshWhenClicked(false);
        }
        nativeAdLoader.refreshAD(true);
    }

    /**
     * Supplies the layouts, spacing and clickable-area settings for this screen's native ad, and
     * reveals the ad container once an ad loads.
     */
    private class MessageReadAdLoader extends AdViewBinder {

        public MessageReadAdLoader(View rootView, String fbKey, String admobKey, int admobType, String adxKey, String mopubKey, String mopubNativeKey, String mopub50Key, boolean isBanner) {
            super(rootView, fbKey, admobKey, admobType, adxKey, mopubKey, mopubNativeKey, mopub50Key, isBanner,"SERVER_KEY_MESSAGE_READ");
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1017);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1017);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1017);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return ClickableConfig.getInstance().isButtonClickable(1017);
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return ClickableConfig.getInstance().isBlankClickable(1017);
        }

        @Override
        public int getAdContainerSpaceX() {
            // Horizontal spacing of 16 dp, converted to pixels for the screen's density.
            return ScreenUtils.dp2Px(16);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_fb_message_read;
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstall) {
            // Admob app-install and content ads each get their own layout; adType does not affect
            // the choice.
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_message_read :
                    R.layout.layout_admob_advanced_content_ad_for_message_read;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // layout_ad_view stays hidden until an ad has loaded.
            MessageReadActivity.this.getView(R.id.layout_ad_view).setVisibility(View.VISIBLE);
        }
    }
}
