/*
 * Shows one incoming-call effect, chosen by a mode and a theme type, inside a single inflated
 * layout that holds a GIF view, a video view, a still image, a heart animation, an LED animation
 * and a placeholder image. startFlashAnim stores the mode, the type and optionally a local file
 * path, then playFlashType makes the matching child visible and starts it. Child visibility
 * doubles as the record of which effect is running: release, saveVideoPosition and
 * restoreVideoPlay act only on visible children. For video, the usual order is saveVideoPosition
 * or release when leaving, then restoreVideoPlay to continue from the saved point.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeAppLauncher;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ThemeFlashView
        extends RelativeLayout
{
    /**
     * Always the application instance set by initView, not the context given to the constructor.
     */
    private Context context;
    private String filePath;

    private View rootView;
    private int mode;
    private int themeType;
    /**
     * Playback position in milliseconds saved by saveVideoPosition; it stays 0 until then.
     */
    private int videoPosition;
    private CustomVideoView videoView;
    /**
     * Set by release after suspending, so restoreVideoPlay knows to resume before seeking.
     */
    private boolean videoSuspended;

    public ThemeFlashView(Context context)
    {
        super(context);
        initView();
    }

    public ThemeFlashView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        context = ApplicationEx.getInstance();
        // Inflated with no parent and then added with match-parent parameters, so the layout fills
        // this view and is centered.
        rootView = inflate(context, R.layout.layout_theme_flash, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(rootView, lp);
    }

    private void playFlashType(int mode)
    {
        View view;
        switch (mode)
        {
            // Modes 1 and 3 play a local file: type 8 is a GIF (mode 1 only), 9 is a looping video
            // and 10 is a still image; any other type shows nothing.
            case 1:
                if (themeType == 8)
                {
                    rootView.findViewById(R.id.layout_gif_view).setVisibility(View.VISIBLE);
                    showGif();
                }
                else if (themeType == 9)
                {
                    rootView.findViewById(R.id.layout_video_play).setVisibility(View.VISIBLE);
                    playVideo();
                }
                else if (themeType == 10)
                {
                    view = rootView.findViewById(R.id.iv_show_png);
                    view.setVisibility(View.VISIBLE);
                    showPng((ImageView) view);
                }
                break;
            case 2:
                // Mode 2 checks the type against the heart, LED and reaper groups in that order,
                // so the first match wins.
                if (ContactUtils.isHeartType(themeType))
                {
                    rootView.findViewById(R.id.layout_heart).setVisibility(View.VISIBLE);
                    int animViewId = ContactUtils.getAnimViewId(themeType);
                    ((SwiftReplicateView) rootView.findViewById(R.id.layout_heart)).setAnimView(animViewId);
                    ((SwiftReplicateView) rootView.findViewById(R.id.layout_heart)).startAnim();
                }
                else if (ContactUtils.isLedType(themeType))
                {
                    rootView.findViewById(R.id.layout_flash_led).setVisibility(View.VISIBLE);
                    ((FlashLedView) rootView.findViewById(R.id.layout_flash_led)).setFlashType(themeType);
                    ((FlashLedView) rootView.findViewById(R.id.layout_flash_led)).startAnim();
                }
                else if (ContactUtils.isReaperType(themeType))
                {
                    rootView.findViewById(R.id.layout_gif_view).setVisibility(View.VISIBLE);
                    // The GIF is read from another installed package, by decoding the drawable
                    // named theme from that package's resources. An empty package name skips
                    // loading. Any failure, such as the package being absent, is logged and leaves
                    // the GIF view visible but without this image.
                    PackageManager packageManager = ApplicationEx.getInstance().getPackageManager();
                    String callFlashThemePackage = ThemeAppLauncher.themePackageForType(themeType);
                    if (!StringUtils.isEmpty(callFlashThemePackage))
                    {
                        try
                        {
                            Resources res = packageManager.getResourcesForApplication(callFlashThemePackage);
                            int id = res.getIdentifier("theme", "drawable", callFlashThemePackage);
                            GifDrawable callFlashDrawable = new GifDrawable(res,id);
                            ((GifImageView)rootView.findViewById(R.id.layout_gif_view)).setImageDrawable(callFlashDrawable);
                        }
                        catch (Exception e)
                        {
                            Logger.error(e);
                        }
                    }
                }
                break;
            case 3:
                if (themeType == 9)
                {
                    rootView.findViewById(R.id.layout_video_play).setVisibility(View.VISIBLE);
                    playVideo();
                }
                else if (themeType == 10)
                {
                    view = rootView.findViewById(R.id.iv_show_png);
                    view.setVisibility(View.VISIBLE);
                    showPng((ImageView) view);
                }
                break;
            default:
                break;
        }

    }

    private void showPng(ImageView view)
    {
        // Glide decodes the file asynchronously and sets it on the view when done; getContext()
        // here is the constructor's context.
        Glide.with(getContext()).load(new File(filePath)).into(view);
    }

    private void showGif()
    {
        File gifFile = new File(filePath);
        // A missing or unreadable file makes GifDrawable throw; the error is logged and the view
        // stays empty.
        try
        {
            GifDrawable gifDrawable = new GifDrawable(gifFile);
            ((GifImageView) rootView.findViewById(R.id.layout_gif_view)).setImageDrawable(gifDrawable);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    private void playVideo()
    {
        Uri uri = Uri.fromFile(new File(filePath));
        videoView = rootView.findViewById(R.id.layout_video_play);
        videoView.setVideoURI(uri);
        // Restarting on completion makes the video loop until the view is released.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                if (videoView != null) {
                    videoView.start();
                }
            }
        });
        // Seeking to 0 makes a repeat call start from the beginning.
        videoView.seekTo(0);
        videoView.start();
    }

    public void release()
    {
        // Only effects whose views are visible were started by playFlashType, so only those are
        // stopped.
        if (rootView.findViewById(R.id.layout_heart).getVisibility() == View.VISIBLE) {
            ((SwiftReplicateView) rootView.findViewById(R.id.layout_heart)).stopAnim();
        }
        if (rootView.findViewById(R.id.layout_flash_led).getVisibility() == View.VISIBLE) {
            ((FlashLedView) rootView.findViewById(R.id.layout_flash_led)).stopAnim();
        }
        if ((rootView.findViewById(R.id.layout_video_play).getVisibility() == View.VISIBLE) && (videoView != null)) {
            // The flag is the only link to restoreVideoPlay, which resumes before seeking when it
            // is set.
            videoView.suspend();
            videoSuspended = true;
        }
    }

    public void restoreVideoPlay()
    {
        if ((rootView.findViewById(R.id.layout_video_play).getVisibility() == View.VISIBLE) && (videoView != null))
        {
            // release freed the player; resume opens the video again.
            if (videoSuspended) {
                videoView.resume();
                videoSuspended = false;
            }
            // videoPosition is 0 unless saveVideoPosition ran, so without that call playback
            // restarts from the beginning.
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    public void saveVideoPosition()
    {
        // The position is read after pausing so it matches the frame left on screen; nothing is
        // saved if the video cannot pause.
        if ((rootView.findViewById(R.id.layout_video_play).getVisibility() == View.VISIBLE) && (videoView != null) && (videoView.canPause()))
        {
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
        }
    }

    public void setDownLoadingPlace(Context context, String url)
    {
        // The placeholder stays visible until the three-argument startFlashAnim hides it; the
        // caller's context is used for Glide here.
        rootView.findViewById(R.id.iv_place).setVisibility(View.VISIBLE);
        Glide.with(context).load(url).crossFade().into((ImageView) rootView.findViewById(R.id.iv_place));
    }

    public void startFlashAnim(int mode, int themeType)
    {
        // filePath keeps whatever an earlier call set, so this overload fits mode 2, whose effects
        // read no file.
        this.mode = mode;
        this.themeType = themeType;
        playFlashType(this.mode);
    }

    public void startFlashAnim(int mode, int themeType, String filePath)
    {
        rootView.findViewById(R.id.iv_place).setVisibility(View.GONE);
        this.mode = mode;
        this.themeType = themeType;
        this.filePath = filePath;
        playFlashType(this.mode);
    }
}
