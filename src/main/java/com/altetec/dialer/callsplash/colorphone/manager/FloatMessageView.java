/*
 * Shows a small overlay window with the unread SMS count on top of other apps and sends taps and
 * unlock events to MessageReadActivity. showFloatView is the entry point: it records the sender
 * and passes it to SmsInboxManager.saveIndex. It then either updates the count on the window
 * already shown, or inflates the layout, builds the window params and adds the window. The
 * attached flag is the shared state that keeps add and remove from running twice. EventBus
 * delivers screen-off and user-present events, which hide the window or open the reader.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.MessageReadActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOffEvent;
import com.altetec.dialer.callsplash.colorphone.event.UserPresentEvent;
import com.altetec.dialer.callsplash.colorphone.util.DensityUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  短信快闪悬浮窗
 */
public class FloatMessageView implements View.OnClickListener {

    private RelativeLayout floatLayout;
    private WindowManager windowManager;
    private TextView numberView;
    private WindowManager.LayoutParams windowParams;
    private Context context;

    /**
     * Set only after addView succeeds and cleared only after removeView succeeds, so it tracks
     * whether floatLayout is currently in the window manager.
     */
    private AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * Sender of the latest shown message, passed as RECEIVE_NUMBER whenever the reader is opened.
     */
    private String phoneNumber;

    private static FloatMessageView instance;

    /**
     * Uses the application context for the window manager and activity starts, and subscribes to
     * EventBus once so the onEventMainThread handlers receive screen events.
     */
    private FloatMessageView() {
        this.windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        this.context = ApplicationEx.getInstance();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Reads the visible display frame from floatLayout, so inflateFloatView must run before this.
     */
    private void createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // Lets the window appear over the lock screen and wake the display while never taking key
        // focus, so input keeps going to what lies beneath.
        params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }else {
            if (Settings.canDrawOverlays(ApplicationEx.getInstance())){
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }
        // This assignment runs last, so TYPE_PHONE is the type the window is added with on every
        // API level.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.windowAnimations = R.style.floatWindowAnim;

        int windowWidth, windowHeight;

        windowWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        windowHeight = this.context.getResources().getDisplayMetrics().heightPixels;


        final Rect rect = new Rect();
        floatLayout.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = rect.top;

        final int  firstXOffset = DensityUtils.dpToPx(60F, context.getResources());
        // Places the window a fifth of the way down the usable height; e.g. 1920 px tall with a
        // frame top of 60 px gives (1920 - 60) / 5 = 372 px.
        final int firstYOffset = (windowHeight - statusBarHeight) / 5;

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // With RIGHT gravity, x counts from the right edge; e.g. 1080 px wide at 3x density gives
        // 1080 - 180 = 900, putting the window's right side 180 px from the left edge.
        params.x = windowWidth - firstXOffset;
        params.y = firstYOffset;


        this.windowParams = params;
    }

    /**
     * Inflates a fresh layout on each call, replacing any earlier floatLayout, wires the tap
     * target to onClick and fills the badge.
     */
    private void inflateFloatView() {
        LayoutInflater inflater = (LayoutInflater)ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.floatLayout = (RelativeLayout) inflater.inflate(R.layout.layout_window_message_no_lock, null);
        this.floatLayout.findViewById(R.id.layout_item).setOnClickListener(this);
        this.numberView = this.floatLayout.findViewById(R.id.tv_num);
        int count = PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", 0);
        // Counts up to 9 show as they are; larger ones show the full number with a plus, e.g. 12
        // becomes "12+".
        if (count <= 9) {
            this.numberView.setText(count + "");
        } else {
            this.numberView.setText(count + "+");
        }
    }

    /**
     * Applies the same badge formatting as inflateFloatView to the window already shown.
     */
    private void refreshUnreadCount() {
        int count = PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", 0);
        if (count <= 9) {
            this.numberView.setText(count + "");
        } else {
            this.numberView.setText(count + "+");
        }
    }

    /**
     * If addView throws, the error is dropped and attached stays false, so the next showFloatView
     * inflates and tries again.
     */
    private void addFloatView() {
        if (!attached.get()) {
            try {
                if (this.windowManager == null) {
                    return;
                }
                this.windowManager.addView(this.floatLayout, this.windowParams);
                attached.set(true);
            } catch (Exception e) {
            }
        }
    }

    private void openMessageActivity() {
        Intent intent = new Intent(this.context, MessageReadActivity.class);
        // The start comes from the application context, so the activity needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("RECEIVE_NUMBER", this.phoneNumber);
        this.context.startActivity(intent);
    }

    /**
     * True only when the stored unread count is nonzero and the flash preference is on; both
     * default to off.
     */
    private boolean isFlashEnabled() {
        int count = PreferenceHelper.getInt("MESSAGE_NO_READ_NUM", 0);
        boolean enabled = PreferenceHelper.getBoolean("MESSAGE_FLASH_ON", false);
        return count != 0 && enabled;
    }

    public static FloatMessageView getInstance() {
        // The lock makes creation happen once even when several threads call at the same time.
        synchronized (FloatMessageView.class) {
            if (instance == null) {
                instance = new FloatMessageView();
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Removes the overlay only while attached; a failed removal is ignored and leaves attached
     * true.
     */
    public void hideFloatView() {
        if (attached.get()) {
            try {
                this.windowManager.removeView(this.floatLayout);
                attached.set(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_item:
                // The window is removed before the reader opens, and the click is logged
                // afterwards.
                hideFloatView();
                openMessageActivity();
                Analytics.logEvent("SMS_FLASH - float_view - click");
                break;
        }
    }

    /**
     * Any screen-off event hides the overlay.
     */
    public void onEventMainThread(ScreenOffEvent action) {
        hideFloatView();
    }

    public void onEventMainThread(UserPresentEvent action) {
        // On unlock with unread messages and flash on, the overlay is replaced by the reader with
        // NEED_ANIM set, matching the locked-screen path in SmsReceiverManager.
        if (isFlashEnabled()) {
            hideFloatView();
            Intent intent = new Intent(this.context, MessageReadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("NEED_ANIM", true);
            intent.putExtra("RECEIVE_NUMBER", this.phoneNumber);
            this.context.startActivity(intent);
        }
    }

    public void showFloatView(String number) {
        this.phoneNumber = number;
        // Every call passes the number to saveIndex, even when the window is already shown.
        SmsInboxManager.getInstance().saveIndex(this.phoneNumber);

        // An attached window keeps its layout and params and only gets its badge refreshed;
        // otherwise the order inflate, params, add is needed because the params read from the
        // inflated layout.
        if (attached.get()) {
            refreshUnreadCount();
        } else {
            inflateFloatView();
            createLayoutParams();
            addFloatView();
            Analytics.logEvent("SMS_FLASH - float_view - show");
        }
    }
}
