/*
 * VideoView that fills whatever size its parent's measure specs give instead of keeping the
 * video's aspect ratio, and answers playback errors with a short toast in place of the default
 * error dialog. Every constructor calls super first and then installs the same error listener.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.VideoView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;

public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);

        setupErrorListener();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupErrorListener();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupErrorListener();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        setupErrorListener();
    }

    /**
     * Returning true marks the error handled, so VideoView shows no dialog of its own and does not
     * call the completion listener; a later setOnErrorListener call replaces this listener.
     */
    void setupErrorListener() {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showToast(R.string.error_occurred_open_video, Toast.LENGTH_SHORT);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Super measures first from the video size, then getDefaultSize with a zero minimum takes
        // the spec size for EXACTLY and AT_MOST (zero for UNSPECIFIED), so a 1080 by 1920 exact
        // spec yields 1080 by 1920 whatever the video's ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
