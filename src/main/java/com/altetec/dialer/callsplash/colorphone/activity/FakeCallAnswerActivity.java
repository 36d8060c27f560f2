/*
 * Simulates an incoming call screen. onCreate reads the caller details from the intent, shows
 * them, posts an ongoing notification, starts the default ringtone and a looping vibration, and
 * schedules a hang-up for when the ring time runs out. Dragging the action button more than 200 px
 * to the right answers the call: ringing stops, a proximity wake lock is held, and a per-second
 * timer and an auto hang-up run on the shared handler. Dragging it 200 px left, up or down ends
 * the screen instead. onDestroy cancels every pending handler task, restores the ringer mode and
 * writes a call-log entry: incoming with the counted duration if the call was answered, otherwise
 * missed, together with a missed-call notification.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.event.CallLogChangedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.call.CallLogHelper;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.RippleImageView;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class FakeCallAnswerActivity extends BaseActivity {

    private final String tag = "FakeCallAnswerActivity";
    private RippleImageView actionButtonsRipple;
    private ImageButton actionButton;
    private ImageButton answerButton;
    private ImageButton declineButton;
    private ImageButton textButton;
    private ImageButton endCallButton;
    private TextView nameView;
    private TextView durationView;
    private RelativeLayout mainLayout;
    private ImageView ringImage;
    private Ringtone ringtone;
    private ContentResolver contentResolver;
    private MediaPlayer mediaPlayer;
    private String callName;
    private String callNumber;
    private String logNumber;
    private AudioManager audioManager;
    private int originalRingerMode;
    private NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    private Resources resources;
    private Vibrator vibrator;
    /**
     * Set once the answer swipe passes its threshold, so releasing the finger does not restart the
     * idle wave animation.
     */
    private boolean answered;
    private int savedRingVolume;
    private int savedMusicVolume;
    /**
     * One main-thread handler carries the ring timeout, the call timer and the auto hang-up, so
     * onDestroy can cancel all three with a single call.
     */
    final Handler handler = new Handler();
    /**
     * Stays 0 until the call timer first runs, 10 ms after answering, and then rises by one each
     * second; onDestroy treats a value above 0 as an answered call.
     */
    private long callDurationSeconds;
    /**
     * How long the call rings unanswered before hangUpRunnable ends it: 20 * 1000 = 20000 ms.
     */
    private int ringDurationSeconds = 20;
    /**
     * Seconds from answering until the call ends by itself; onCreate sets it to 100.
     */
    private int autoHangupSeconds;

    /**
     * Ring timeout. Finishing here leaves callDurationSeconds at 0, so onDestroy logs a missed
     * call.
     */
    private Runnable hangUpRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Back is ignored, so the screen closes only through a swipe, the end-call button or one of
     * the timers.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call_show);
        final Window window = getWindow();
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        // Both animations are loaded once and reused by the touch listener on every press and
        // release.
        Animation expandAnim = AnimationUtils.loadAnimation(this, R.anim.ring_expand);
        Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.ring_shrink);

        contentResolver = getContentResolver();
        resources = getResources();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        // The ringer mode is captured before answering switches to silent, so onDestroy can put it
        // back.
        originalRingerMode = audioManager.getRingerMode();
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        actionButtonsRipple = findViewById(R.id.callActionButtons);
        actionButton = findViewById(R.id.callActionButton);
        answerButton = findViewById(R.id.callActionAnswer);
        declineButton = findViewById(R.id.callActionDecline);
        textButton = findViewById(R.id.callActionText);
        endCallButton = findViewById(R.id.endCall);
        nameView = findViewById(R.id.tv_call_name);
        durationView = findViewById(R.id.tv_call_duration);
        mainLayout = findViewById(R.id.main);
        ringImage = findViewById(R.id.ring);

        // This has to run before the notification is built, because it fills callName, which
        // becomes the notification title.
        showCallerInfo();

        autoHangupSeconds = 100;

        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); //让界面越过普通锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //在锁屏上显示界面
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);   //点亮屏幕
        // With reference counting off, the single release in onDestroy undoes any number of
        // acquire calls made by repeated move events.
        wakeLock.setReferenceCounted(false);

        notificationBuilder.setSmallIcon(R.drawable.ic_call);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(callName);
        notificationBuilder.setColor(Color.rgb(4, 137, 209));
        notificationBuilder
                .setContentText(resources.getString(R.string.fake_call_show_call_type_incoming));

        // Id 1001 is the ongoing incoming-call notification; onDestroy cancels it by the same id.
        notificationManager.notify(1001, notificationBuilder.build());

        handler.postDelayed(hangUpRunnable, ringDurationSeconds * 1000);

        actionButtonsRipple.startWaveAnimation();

        actionButton.setOnTouchListener(new View.OnTouchListener() {

            // These are coordinates relative to the button; the start point is taken on press and
            // the current point on each move.
            float startY = 0, currentY = 0;
            float startX = 0, currentX = 0;

            public boolean onTouch(final View v, final MotionEvent event) {
                final int motionAction = event.getAction();

                // On press the idle wave stops, the ring expands, and the three targets replace
                // the action button.
                if (MotionEvent.ACTION_DOWN == motionAction) {
                    startX = event.getX();
                    startY = event.getY();

                    actionButtonsRipple.stopWaveAnimation();
                    ringImage.startAnimation(expandAnim);

                    answerButton.setVisibility(View.VISIBLE);
                    declineButton.setVisibility(View.VISIBLE);
                    textButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.INVISIBLE);
                } else if (MotionEvent.ACTION_MOVE == motionAction) {

                    currentX = event.getX();
                    currentY = event.getY();

                    actionButtonsRipple.stopWaveAnimation();
                    actionButtonsRipple.clearAnimation();

                    // A drag of more than 200 px to the right answers. For example, startX 100 and
                    // currentX 301 give 101 > 100. This branch is checked first, so it wins over a
                    // vertical drag that also passes 200 px.
                    if (currentX - 200 > startX) {
                        // The swipe controls are taken out of the layout so they cannot be used
                        // again after answering.
                        actionButtonsRipple.removeView(actionButton);
                        actionButtonsRipple.removeView(ringImage);
                        actionButtonsRipple.removeView(answerButton);
                        actionButtonsRipple.removeView(declineButton);
                        actionButtonsRipple.removeView(textButton);
                        answered = true;

                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        // The ring timeout is cancelled so that an answered call is not cut off 20
                        // s after the screen opened.
                        handler.removeCallbacks(hangUpRunnable);
                        nameView.clearAnimation();
                        stopRingAndVibration();

                        endCallButton.setVisibility(View.VISIBLE);

                        wakeLock.acquire();

                        // The timer formats the time before incrementing, so the first text shown
                        // is 00:00. Hours are dropped: 3725 s gives 125 % 3600 / 60 = 2 minutes
                        // and 3725 % 60 = 5 seconds, shown as "02:05". The timer reposts itself
                        // every second until onDestroy clears the handler.
                        final Runnable callTimer = new Runnable() {
                            public void run() {
                                final long minutes = callDurationSeconds % 3600 / 60;
                                final long seconds = callDurationSeconds % 60;
                                final String callTime = String.format(Locale.US, "%02d:%02d",
                                        minutes, seconds);

                                callDurationSeconds++;

                                durationView.setText(callTime);
                                handler.postDelayed(this, 1000);
                            }
                        };
                        handler.postDelayed(callTimer, 10);

                        // Auto hang-up after 100 * 1000 = 100000 ms of talk time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, autoHangupSeconds * 1000);

                    } else if (currentX + 200 < startX) {
                        // A drag of more than 200 px to the left declines the call.
                        finish();
                    } else if (currentY + 200 < startY) {
                        // A drag of more than 200 px upward, where y decreases, also declines.
                        finish();
                    } else if (currentY - 200 > startY) {
                        finish();
                    }
                } else if (MotionEvent.ACTION_UP == motionAction) {
                    // On release the targets hide and the ring shrinks; the wave resumes only
                    // while the call is unanswered.
                    answerButton.setVisibility(View.INVISIBLE);
                    declineButton.setVisibility(View.INVISIBLE);
                    textButton.setVisibility(View.INVISIBLE);
                    ringImage.startAnimation(hideAnim);
                    actionButton.setVisibility(View.VISIBLE);
                    if (!answered) {
                        actionButtonsRipple.startWaveAnimation();
                    }
                }

                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        Animation blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.call_status_pulse);
        // The name pulses while the call is ringing; answering clears this animation.
        nameView.startAnimation(blinkAnimation);

        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        // If playback fails, the error is logged and the call screen carries on without sound.
        try {
            ringtone.play();
        } catch (Exception e) {
            Logger.error(e);
        }
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 1000 ms, vibrates 1000 ms, and alternates this way; repeat index 0 loops the
        // pattern from the start until cancel is called.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};

        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }

    }

    /**
     * Finishing leads to onDestroy, which logs the call with its counted duration.
     */
    public void onClickEndCall(View view) {
        stopMediaPlayer();
        finish();
    }

    /**
     * For the photo, a non-empty URL takes priority, then a resource id other than -1, and last
     * the default drawable.
     */
    private void showCallerInfo() {
        callName = getIntent().getStringExtra("fake_call_show_name");
        callNumber = getIntent().getStringExtra("fake_call_show_number");
        int photoId = getIntent().getIntExtra("fake_call_show_photo_id", 0);
        String url = getIntent().getStringExtra("fake_call_show_photo_url");
        Logger.d(tag, "name=" + callName + "number=" + logNumber + "photoId=" + photoId);
        findViewById(TextView.class, R.id.tv_call_name).setText(callName);
        // A missing or empty number shows the private-number text instead.
        if (TextUtils.isEmpty(callNumber)) {
            findViewById(TextView.class, R.id.tv_call_number).setText(ResourceUtils
                    .getString(R.string.fake_call_answer_private_number));
        } else {
            findViewById(TextView.class, R.id.tv_call_number).setText(callNumber);
        }
        if (!TextUtils.isEmpty(url)) {
            findViewById(ImageView.class, R.id.iv_photo).setImageURI(Uri.parse(url));
        }else if (photoId != -1) {
            findViewById(ImageView.class, R.id.iv_photo).setImageResource(photoId);
        } else {
            findViewById(ImageView.class, R.id.iv_photo)
                    .setImageResource(R.drawable.ic_photo_triumph);
        }
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Called when the call is answered and again in onDestroy; the null checks cover a device
     * without a vibrator or a ringtone that could not be loaded.
     */
    private void stopRingAndVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }

        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Posts a missed-call notification with id 1002, which opens the call log on tap. It also
     * writes a MISSED_TYPE entry with 0 duration and broadcasts CallLogChangedEvent.
     */
    private void showMissedCallNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_missed_call);
        notificationBuilder.setContentTitle(callName);
        notificationBuilder.setContentText(resources
                .getString(R.string.fake_call_show_call_type_miss));
        notificationBuilder.setColor(Color.rgb(4, 137, 209));
        notificationBuilder.setAutoCancel(true);

        // The tap opens a viewer for the call-log content type, with an extra that marks the
        // notification as its source.
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setType(CallLog.Calls.CONTENT_TYPE);
        callIntent.putExtra("is_from_missed_call_notify", true);
        PendingIntent pendingCallIntent = PendingIntent.getActivity(this, 0, callIntent, Intent
                .FLAG_ACTIVITY_NEW_TASK);
        notificationBuilder.setContentIntent(pendingCallIntent);

        callIntent.setType(CallLog.Calls.CONTENT_TYPE);

        notificationManager.notify(1002, notificationBuilder.build());

        // The missed entry has a duration of 0 and is stamped with the moment the screen closed.
        CallLogHelper.getInstance().addCallToLog(callNumber, callName, 0, CallLog.Calls
                .MISSED_TYPE, System.currentTimeMillis());

        EventBus.getDefault().post(new CallLogChangedEvent());
    }

    private void logIncomingCall() {
        // Records the answered call with the seconds counted by the timer, then posts
        // CallLogChangedEvent so that subscribers can refresh.
        CallLogHelper.getInstance().addCallToLog(callNumber, callName, callDurationSeconds, CallLog.Calls.INCOMING_TYPE,
                System.currentTimeMillis());
        EventBus.getDefault().post(new CallLogChangedEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ring timeout, the call timer and the auto hangup, whichever are still pending.
        handler.removeCallbacksAndMessages(null);
        stopMediaPlayer();

        notificationManager.cancel(1001);

        // callDurationSeconds is above 0 only if the timer ran, so this check separates answered
        // calls from missed ones.
        if (callDurationSeconds > 0) {
            logIncomingCall();
        } else {
            showMissedCallNotification();
        }

        wakeLock.release();

        // Undoes the silent mode set on answering; if the call was never answered, this writes
        // back the same mode.
        audioManager.setRingerMode(originalRingerMode);

        // Stops ringing and vibration for calls that ended without being answered.
        stopRingAndVibration();
    }
}
