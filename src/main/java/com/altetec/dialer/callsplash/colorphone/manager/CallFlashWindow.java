/*
 * Shows a full-screen overlay for an incoming call with the caller's name, number and photo,
 * answer and hang-up buttons and an animated theme, and removes it again. showFloatView drives the
 * steps: it stores the number, inflates and binds the layout, builds the window parameters, adds
 * the window, and then starts the button animation and the theme picked in preferences. The single
 * instance shares its views, an isShowing flag that is set only once the window is attached, and
 * the ringer backup that muteRinger writes and restoreRinger reads during hideFloatView. Button
 * clicks answer or end the call through CallController, or open a menu and dialog that hide the
 * window or turn the feature off.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.OnlineThemeListFragment;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.call.AnswerManager;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeAppLauncher;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorHelper;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.PackageHelper;
import com.altetec.dialer.callsplash.colorphone.util.RomUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.view.ThemeFlashView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallFlashWindow implements View.OnClickListener {
    private static CallFlashWindow instance;
    /**
     * These views are bound by initFloatView from the inflated layout; hideFloatView nulls
     * rootView and answerButton so that the next show inflates a fresh layout.
     */
    ImageView answerButton;
    ImageView hangButton;
    ImageView photoView;
    TextView nameText;
    TextView numberText;
    RelativeLayout rootView;
    private WindowManager windowManager;
    private ThemeFlashView flashView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Caller number from the latest showFloatView. It may be empty, in which case the name and
     * number fall back to the unknown-contact strings.
     */
    private String phoneNumber;
    /**
     * Set true only after addView succeeds and set false in hideFloatView; it decides whether hide
     * has anything to remove and whether the theme starts at all.
     */
    private AtomicBoolean isShowing = new AtomicBoolean(false);
    /**
     * Ringer mode that muteRinger reads before forcing silent and that restoreRinger writes back;
     * it is only touched on API 23+ outside MIUI.
     */
    private int ringerModeBackup;
    /**
     * Whether the ring stream was already muted before muteRinger. If it was, restoreRinger leaves
     * the stream muted and only gives back the ringer mode.
     */
    private boolean wasStreamMuted;

    private CallFlashWindow() {
        // The WindowManager is fetched once from the application context and reused for every add
        // and remove.
        this.windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    private String resolveDisplayName(String number) {
        // An empty number, no match or a failed lookup yields "", which is shown as the localized
        // unknown-contact string.
        String displayName = getContactNameFromNumber(number);
        return TextUtils.isEmpty(displayName) ? ApplicationEx.getInstance().getString(R.string.text_contact_unknown) : displayName;
    }

    private void slideInDialog() {
        // Slides the dialog up over one second from 400 dp below its resting place. Alpha stays 0
        // until the animator starts, so the view is not drawn at its final spot before the
        // translation takes effect.
        View dialogLayout = this.rootView.findViewById(R.id.layout_dialog);
        dialogLayout.setVisibility(View.VISIBLE);
        int startY = ScreenUtils.dp2Px(400);
        dialogLayout.setAlpha(0.0F);
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(dialogLayout, "translationY", startY, 0.0F);
        slideAnimator.setDuration(1000L);
        slideAnimator.addListener(new AnimatorHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dialogLayout.setAlpha(1.0F);
            }
        });
        slideAnimator.start();
    }

    private void setImageOrFallback(ImageView imageView, Uri uri, int fallbackResId) {
        // A null uri uses the fallback resource, and so does any exception thrown by setImageURI
        // on a photo it cannot load.
        if (uri == null) {
            imageView.setImageResource(fallbackResId);
        } else {
            try {
                imageView.setImageURI(uri);
            } catch (Exception e) {
                imageView.setImageResource(fallbackResId);
            }
        }
    }

    private void buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // These flags let the overlay show over the keyguard and dismiss it, turn the screen on,
        // and leave key focus to the window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The starting type depends on API level, but the branch below replaces it: below API 23
        // the type always becomes TYPE_SYSTEM_ERROR, and on 23+ only when overlay permission is
        // granted. TYPE_TOAST therefore survives only on 23+ without that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Use the system error window type when the overlay is allowed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams = params;
    }

    private void startFlash() {
        // The button pulse starts first, then the theme. applyFlashTheme may call disableFlash,
        // which hides the window and clears the button animation.
        playAnswerAnimation();
        applyFlashTheme();
    }

    private void applyFlashTheme() {
        // The theme comes from three preferences: category (default 2), subtheme (default 5) and a
        // source string (default empty). Category 2 animates by subtheme alone, 1 needs a
        // non-empty source, and 3 needs source to be an existing file; any other category leaves
        // the view without a theme.
        int themeType = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
        int themeId = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", 5);
        String source = PreferenceHelper.getString("CALL_FLASH_SOURCE", "");
        if (themeType == 2) {
            // Subtheme 5001 depends on a separate package. When that package is not installed,
            // ThemeSettingsUpdater.updateReaperData runs and the flash is turned off.
            if (themeId == 5001 && !PackageHelper.isAppInstalled(ThemeAppLauncher.themePackageForType(themeId))) {
                ThemeSettingsUpdater.getInstance().updateReaperData();
                disableFlash();
            }
            // Uses the contact photo if there is one, otherwise the head image tied to this
            // subtheme.
            setImageOrFallback(this.photoView, getPhotoUri(this.phoneNumber), ContactUtils.getHeadId(themeId));
            this.flashView.startFlashAnim(themeType, themeId);
        } else if (themeType == 1) {
            // Subtheme 9 silences the ringer. hideFloatView restores it only when the video layout
            // is visible, so these two conditions have to stay in step.
            if (themeId == 9) {
                muteRinger();
            }
            // The head mapped from source replaces the photo fallback only when such a mapping
            // exists (not -1); otherwise the layout's default image stays.
            if (!TextUtils.isEmpty(source) && ContactUtils.getOnlineHeadId(source) != -1) {
                setImageOrFallback(this.photoView, getPhotoUri(this.phoneNumber), ContactUtils.getOnlineHeadId(source));
            }
            if (!TextUtils.isEmpty(source)) {
                this.flashView.startFlashAnim(themeType, themeId, source);
            }
        } else if (themeType == 3) {
            if (themeId == 9) {
                muteRinger();
            }
            // A custom theme whose file is gone is removed from PersonHeadManager and the flash is
            // disabled, so later calls do not try it again.
            if (!TextUtils.isEmpty(source) && new File(source).exists()) {
                // The index stored for this file is mapped to a head resource; getPersonIndex
                // returns -1 for a file with no record.
                int personIndex = PersonHeadManager.getInstance().getPersonIndex(source);
                int customHeadId = ContactUtils.getHeaderResId(personIndex);
                if (customHeadId != -1) {
                    setImageOrFallback(this.photoView, getPhotoUri(this.phoneNumber), customHeadId);
                }
                this.flashView.startFlashAnim(themeType, themeId, source);
            } else {
                PersonHeadManager.getInstance().remove(source);
                disableFlash();
            }
        }
    }

    private void disableFlash() {
        // Writes call_flash_on directly rather than through CallFlashSettings, so no analytics
        // event is logged and the ever-on flag is left as it is. The posted OnOnLineThemeChanged
        // reaches EventBus subscribers.
        EventBus.getDefault().post(new OnlineThemeListFragment.OnOnLineThemeChanged());
        PreferenceHelper.setBoolean("call_flash_on", false);
        hideFloatView();
    }

    private void muteRinger() {
        // On API 23+ the current mute state is saved so that restoreRinger leaves an already-muted
        // stream alone; the ringer-mode change is skipped on MIUI, and any failure in it is only
        // logged. Older APIs use setStreamMute and save no state.
        AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.wasStreamMuted = audioManager.isStreamMute(AudioManager.STREAM_RING);
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
            if (!RomUtils.isMiui()) {
                if (!RomUtils.checkIsMiuiRom()) {
                    try {
                        this.ringerModeBackup = audioManager.getRingerMode();
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_RING, true);
        }
    }

    /**
     * Undoes muteRinger; a stream that was muted before it stays muted. A backup of -1 is changed
     * to silent before it is written back.
     */
    private void restoreRinger() {
        AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!this.wasStreamMuted) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_ALLOW_RINGER_MODES);
            }
            if (!RomUtils.isMiui()) {
                if (!RomUtils.checkIsMiuiRom()) {
                    try {
                        if (this.ringerModeBackup == -1) {
                            this.ringerModeBackup = AudioManager.RINGER_MODE_SILENT;
                        }
                        audioManager.setRingerMode(this.ringerModeBackup);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
        }
    }

    public static CallFlashWindow getInstance() {
        // Lazy singleton, created under the class lock.
        synchronized (CallFlashWindow.class) {
            if (instance == null) {
                instance = new CallFlashWindow();
            }
        }
        return instance;
    }

    private void onFloatHidden() {
        stopButtonAnimation();
    }

    private void playAnswerAnimation() {
        Animation animation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
        this.answerButton.startAnimation(animation);
    }

    private void stopButtonAnimation() {
        // Guards against calls made when no layout is bound.
        if (this.answerButton != null) {
            this.answerButton.clearAnimation();
        }
    }

    private void showWindow() {
        // A second call while the window is showing does nothing. If addView throws, for example
        // because the window type is not permitted, the error is swallowed and isShowing stays
        // false; showFloatView reads that flag to skip the theme.
        boolean result = this.isShowing.get();
        if (!result) {
            result = true;
            try {
                if (this.windowManager != null) {
                    this.windowManager.addView(this.rootView, this.layoutParams);
                    this.isShowing.set(result);
                    Analytics.logEventWithSession("CALL_SHOW - display");
                }
            } catch (Exception e) {
            }
        }
    }

    private String resolveDisplayNumber() {
        return TextUtils.isEmpty(this.phoneNumber) ? ApplicationEx.getInstance().getString(R.string.text_contact_unknown_number) : this.phoneNumber;
    }

    public String getContactNameFromNumber(String phoneNum) {
        Cursor cursor = null;
        String contactName = "";
        if (TextUtils.isEmpty(phoneNum)) {
            return contactName;
        }
        try {
            // Queries PhoneLookup with the URL-encoded number and takes the display name of the
            // first match. No match or any exception gives "", and the cursor is closed on every
            // path, including rethrown errors.
            cursor = ApplicationEx.getInstance().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum)), new String[]{"display_name", "_id"}, null, null, null);
            if (cursor.moveToNext()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return contactName;
    }

    public Uri getPhotoUri(String phoneNum) {
        Cursor cursor = null;
        Uri uri = null;
        try {
            // Same lookup as getContactNameFromNumber, but for the photo_uri column. It returns
            // null when there is no match, no photo, or a failed query, and unlike the name lookup
            // it does not return early for an empty number.
            cursor = ApplicationEx.getInstance().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum)), new String[]{"photo_uri", "_id"}, null, null, null);
            if (cursor.moveToNext()) {
                String uriString = cursor.getString(cursor.getColumnIndexOrThrow("photo_uri"));
                if (uriString != null) {
                    uri = Uri.parse(uriString);
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return uri;
    }

    public void hideFloatView() {
        // Does nothing unless the window is showing. The ringer is restored before removal only
        // when the video layout is visible. Removal errors are ignored so the state below is
        // always reset, and dropping rootView makes the next initFloatView inflate a new layout.
        if (this.isShowing.get()) {
            if (this.rootView.findViewById(R.id.layout_video_play).getVisibility() == View.VISIBLE) {
                restoreRinger();
            }
            try {
                this.windowManager.removeView(this.rootView);
            } catch (Exception e) {
            }
            this.isShowing.set(false);
            onFloatHidden();
            this.rootView = null;
            this.answerButton = null;
        }
    }

    public void initFloatView() {
        // Inflates and binds views only when no layout is held, so the name and number text are
        // set once per inflation from phoneNumber.
        if (this.rootView == null) {
            try {
                this.rootView = (RelativeLayout) ((LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_flash_led_float, null);
                this.flashView = this.rootView.findViewById(R.id.layout_theme_view);
                this.answerButton = this.rootView.findViewById(R.id.iv_call_answer);
                this.hangButton = this.rootView.findViewById(R.id.iv_call_hang);
                this.nameText = this.rootView.findViewById(R.id.tv_call_name);
                this.numberText = this.rootView.findViewById(R.id.tv_call_number);
                this.photoView = this.rootView.findViewById(R.id.iv_call_photo);
                this.nameText.setText(resolveDisplayName(this.phoneNumber));
                this.numberText.setText(resolveDisplayNumber());
            } catch (Exception e) {
            }
            if (this.rootView != null) {
                // The festival theme (subtheme 4) uses the festival button icons.
                if (PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", 5) == 4) {
                    this.answerButton.setImageResource(R.drawable.ic_call_answer_festival);
                    this.hangButton.setImageResource(R.drawable.ic_call_hang_festival);
                } else {
                    this.answerButton.setImageResource(R.drawable.ic_call_answer);
                    this.hangButton.setImageResource(R.drawable.ic_call_hang);
                }
                this.answerButton.setOnClickListener(this);
                this.hangButton.setOnClickListener(this);
            }
            // The menu and dialog layouts also take clicks, so tapping them hides them (see
            // onClick).
            this.rootView.findViewById(R.id.iv_more).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_menu).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_close_now).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_close_always).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_disable).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_cancel).setOnClickListener(this);
            this.rootView.findViewById(R.id.layout_dialog).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Answer asks CallController to answer, hides the overlay, then runs
        // AnswerManager.checkAnswer; hang-up ends the call and hides. iv_more opens the menu;
        // close_now hides the overlay while the feature stays on; close_always swaps the menu for
        // the sliding dialog; disable turns the feature off through CallFlashSettings and hides.
        // Tapping the dialog, its cancel button or the menu itself only hides that layout.
        switch (v.getId()) {
            case R.id.iv_call_answer:
                CallController.getInstance().answerCall();
                hideFloatView();
                AnswerManager.getInstance().checkAnswer();
                return;
            case R.id.iv_call_hang:
                CallController.getInstance().endCall();
                hideFloatView();
                return;
            case R.id.iv_more:
                this.rootView.findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
                return;
            case R.id.layout_cancel:
                this.rootView.findViewById(R.id.layout_dialog).setVisibility(View.GONE);
                return;
            case R.id.layout_close_always:
                this.rootView.findViewById(R.id.layout_menu).setVisibility(View.GONE);
                slideInDialog();
                return;
            case R.id.layout_close_now:
                this.rootView.findViewById(R.id.layout_menu).setVisibility(View.GONE);
                hideFloatView();
                return;
            case R.id.layout_disable:
                CallFlashSettings.switchCallFlash(false);
                hideFloatView();
                return;
            case R.id.layout_dialog:
                this.rootView.findViewById(R.id.layout_dialog).setVisibility(View.GONE);
                return;
            case R.id.layout_menu:
                this.rootView.findViewById(R.id.layout_menu).setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Order matters: number, then views, then window params, then attach, then animation. A
     * window that could not be added plays no theme, so it mutes nothing that hide would not undo,
     * and its views are dropped, so the next call shows its own caller.
     */
    public void showFloatView(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        initFloatView();
        buildLayoutParams();
        showWindow();
        if (this.isShowing.get()) {
            startFlash();
        } else {
            this.rootView = null;
        }
    }
}
