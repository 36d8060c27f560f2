/*
 * Builds and posts the app's custom notifications: the fake-call guide, missed calls, the new
 * call-theme prompt, and a new online theme with a downloaded picture. Each method fills a
 * RemoteViews layout with strings and colors from ResourceUtils, wraps a one-shot PendingIntent to
 * an activity with a KEY_CALL_FROM extra naming the source, and posts it through
 * NotificationManager under a fixed id. Because of the fixed ids, a new notice of one kind
 * replaces the previous one of that kind while other kinds stay in place. The context, resources
 * and manager all come from the application object rather than an activity.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.activity.FakeCallStartActivity;
import com.altetec.dialer.callsplash.colorphone.activity.MainActivity;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.IntentHelper;
import com.altetec.dialer.callsplash.colorphone.util.NumberHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.DateHelper;

public class NotificationSender {
    private static NotificationSender instance;
    private Context context;
    public NotificationManager notificationManager;
    private Resources resources = ApplicationEx.getInstance().getResources();

    /**
     * The constructor is public, so instances can be made alongside the one that getInstance
     * caches; each one fetches its own services.
     */
    public NotificationSender() {
        context = ApplicationEx.getInstance();
        notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the locked check stops two
     * first callers from both creating one.
     */
    public static NotificationSender getInstance() {
        if (null == instance) {
            synchronized (NotificationSender.class) {
                if (null == instance) {
                    instance = new NotificationSender();
                }
            }
        }
        return instance;
    }

    public void sendFakeCallGuideNotification() {
        Intent mIntent = new Intent(context, FakeCallStartActivity.class);
        mIntent.putExtra("KEY_CALL_FROM", "NOTIFY_FAKE_CALL");

        // The request code is the current time cut down to an int, so each PendingIntent differs
        // from earlier ones and keeps its own extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent mContentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews contentView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        // RemoteViews.setInt calls the named setBackgroundResource method on the view in the
        // notification's layout.
        contentView.setInt(R.id.layout_item, "setBackgroundResource", R.drawable.ico_fake_call_notify_bg);
        contentView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_fake_call_head);
        contentView.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.white));
        contentView.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.white));
        contentView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.text_start_upper));
        contentView.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.notify_fake_guide_title_desc));
        contentView.setTextViewText(R.id.tv_content, ResourceUtils.getString(R.string.notify_fake_guide_content_desc));
        contentView.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));
        contentView.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_border_ff0a2ff_bg);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContent(contentView)
                .setContentIntent(mContentIntent);

        // Id 8 is used only for this guide notice, so a repeat replaces the earlier one.
        notificationManager.notify(8, mBuilder.build());

    }


    public void sendMissedCall(String number) {
        // The counter rises on every call and its new value picks the layout: 1 gives the two-line
        // contact view, and any higher value gives the one-line summary with the count.
        int missedCount = PreferenceHelper.increaseAndGet("notify_missed_count");
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("KEY_CALL_FROM", "NOTIFY_MISSED_CALL");
        mIntent.putExtra("is_from_missed_call_notify", true);

        PendingIntent mContentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        // This one-line view is replaced only when the counter reads 1.
        RemoteViews contentView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
        if (missedCount == 1) {
            contentView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
            // When there is no photo Uri, or when setting it throws, the default in-call photo is
            // shown instead.
            Uri uri = CallFlashWindow.getInstance().getPhotoUri(number);

            if (uri == null) {
                contentView.setImageViewResource(R.id.iv_icon, R.drawable.ic_incall_photo);
            } else {
                try {
                    contentView.setImageViewUri(R.id.iv_icon, uri);
                } catch (Exception e) {
                    contentView.setImageViewResource(R.id.iv_icon, R.drawable.ic_incall_photo);
                }
            }


            contentView.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.text_missed_call));
            contentView.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_FFFF2669));

            // Falls back to the raw number when the name lookup returns null or an empty string.
            String content = CallFlashWindow.getInstance().getContactNameFromNumber(number);
            if (TextUtils.isEmpty(content)) {
                contentView.setTextViewText(R.id.tv_content, number);
            } else {
                contentView.setTextViewText(R.id.tv_content, content);
            }
        } else {
            contentView.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);

            // The count is locale-formatted, placed into the prompt resource with String.format
            // and then parsed as HTML, so the resource text may carry markup; a count of 3 fills
            // the placeholder with the localized form of 3.
            contentView.setTextViewText(R.id.tv_notification_content, Html.fromHtml(String.format(ResourceUtils.getString(R.string.notify_missed_call_prompt_desc), "" + NumberHelper.formatLocaleInteger(missedCount))));
            contentView.setTextColor(R.id.tv_notification_content, ResourceUtils.getColor(R.color.color_FFFF2669));
        }

        // The action label and its color are applied to whichever layout was chosen above.
        contentView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.text_View_letter));
        contentView.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContent(contentView)
                .setContentIntent(mContentIntent);

        // Every missed-call notice uses id 4, so the count summary replaces the earlier
        // single-call view.
        notificationManager.notify(4, mBuilder.build());
    }


    public void sendNewCallShowNotification() {

        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("KEY_CALL_FROM", "NOTIFY_CALL_THEME");
        // Page index 0 is passed to MainActivity along with the source tag.
        mIntent.putExtra("KEY_PAGE_INDEX", 0);

        PendingIntent mContentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews contentView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_new_call_theme);
        contentView.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);
        contentView.setInt(R.id.layout_item, "setBackgroundResource", R.drawable.ico_fake_call_notify_bg);
        contentView.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_border_ff0a2ff_bg);
        contentView.setTextViewText(R.id.tv_notification_content, ResourceUtils.getString(R.string.notify_new_call_show));
        contentView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.text_try_upper));
        contentView.setTextColor(R.id.tv_action, ResourceUtils.getColor(R.color.white));
        contentView.setTextColor(R.id.tv_notification_content, ResourceUtils.getColor(R.color.white));

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContent(contentView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(mContentIntent);

        // Id 1 is used only for the new call-theme prompt.
        notificationManager.notify(1, mBuilder.build());

    }

    /**
     * Nothing is posted until Glide delivers the bitmap for img_h; if the load fails,
     * onResourceReady never runs and no notification appears.
     */
    public void trySendNewThemeNotification(final OnlineTheme theme,final int themeType){
        Glide.with(context).load(theme.img_h).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                RemoteViews mRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),R.layout.layout_theme_big_notification);
                mRemoteView.setTextViewText(R.id.tv_content, ResourceUtils.getString(R.string.notification_new_theme_content));
                mRemoteView.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.notification_new_theme_title));
                // The action slot shows the current time from DateHelper.getHMTimeString rather
                // than a button label.
                mRemoteView.setTextViewText(R.id.tv_action, DateHelper.getHMTimeString(System.currentTimeMillis()));

                mRemoteView.setImageViewBitmap(R.id.iv_big_image, resource);

                // A plain title and text are set alongside the custom big view, so the collapsed
                // notice still shows content.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText(ResourceUtils.getString(R.string.notification_new_theme_content))
                        .setContentTitle(ResourceUtils.getString(R.string.notification_new_theme_title)).setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setGroup("default")
                        .setCustomBigContentView(mRemoteView);

                Intent intent = IntentHelper.createActivityStartIntent(context, MainActivity.class);
                // The caller's themeType travels to MainActivity as the theme_which_type extra.
                intent.putExtra("theme_which_type", themeType);
                intent.putExtra("KEY_CALL_FROM", "NOTIFY_NAME_NEW_ONLINE_THEME");

                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                mBuilder.setContentIntent(contentIntent);

                NotificationManager themeNotificationManager = (NotificationManager) ApplicationEx
                        .getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 16 is used only for online-theme notices, so a newer theme replaces the older
                // notice.
                themeNotificationManager.notify(16, mBuilder.build());

                Analytics.logEventWithSession("NOTIFY - SHOW - new_online_theme");

            }
        });

    }

}
