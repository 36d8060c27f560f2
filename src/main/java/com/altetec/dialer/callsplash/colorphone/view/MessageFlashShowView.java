/*
 * Spawns short-lived images such as hearts, balloons, smileys or paper pieces that fly from near
 * the middle of the layout to a random point above its top edge while growing, then removes them.
 * setMode picks the start band, spawn period and final scale. startAnim schedules a Timer whose
 * ticks hop to the UI thread through TaskScheduler and call addStar. stopAnim cancels the timer
 * and the latest animation set. setMode has to run before startAnim, because updatePeriod is 0
 * until then and Timer rejects a non-positive period.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MessageFlashShowView extends RelativeLayout {

    /**
     * Overwritten by each addStar; every star's animator keeps the points that held when it was
     * created.
     */
    protected Point startPoint;
    protected Point endPoint;
    protected Random random;


    private Paint paint;
    private int starResId;
    private int viewWidth;
    private int viewHeight;
    /**
     * Milliseconds between spawns: 50 for the stored type 4, otherwise 200.
     */
    private int updatePeriod;
    /**
     * Flight and scale both last this long, so at a 200 ms period about ten stars are on screen at
     * once, and at 50 ms about forty.
     */
    private int animDuration = 2000;
    private int delay = 500;
    private int type = -1;
    private Timer timer = new Timer();
    /**
     * Holds only the set most recently started; each addStar replaces it.
     */
    private AnimatorSet animatorSet;
    /**
     * 0 or 1 selects the start band in addStar; set by setMode.
     */
    private int mode = -1;
    /**
     * Final scale each star grows to from 0: 2 for paper, otherwise 1.
     */
    private float scaleTarget;

    /**
     * The random pickers below use fixed bounds 6, 3 and 7, matching these array lengths.
     */
    int[] smileResIds = new int[]{
            R.drawable.ico_smile1,
            R.drawable.ico_smile2,
            R.drawable.ico_smile3,
            R.drawable.ico_smile4,
            R.drawable.ico_smile5,
            R.drawable.ico_smile6
    };

    int[] balloonResIds = new int[]{
            R.drawable.ico_balloon_green,
            R.drawable.ico_balloon_yellow,
            R.drawable.ico_balloon_blue
    };

    int[] paperResIds = new int[]{
            R.drawable.ico_paper1,
            R.drawable.ico_paper2,
            R.drawable.ico_paper3,
            R.drawable.ico_paper4,
            R.drawable.ico_paper5,
            R.drawable.ico_paper6,
            R.drawable.ico_paper7,
    };



    public MessageFlashShowView(Context context) {
        super(context);
        initPaint();
    }

    public MessageFlashShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MessageFlashShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(8);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        random = new Random();


    }


    /**
     * Removal is posted to a later turn of the UI thread's queue instead of running inside the
     * animator's end callback.
     */
    private void removeStar(final View view) {
        post(new Runnable() {
            @Override
            public void run() {
                removeView(view);
            }
        });

    }

    private int randomSmileRes() {
        Random rand = new Random();
        int i = rand.nextInt(6);
        return smileResIds[i];
    }

    private int randomBalloonRes() {
        Random rand = new Random();
        int i = rand.nextInt(3);
        return balloonResIds[i];
    }

    private int randomPaperRes() {
        Random rand = new Random();
        int i = rand.nextInt(7);
        return paperResIds[i];
    }

    /**
     * Type picks the image: 1 heart, 2 random balloon, 0 random smiley, 4 random paper; any other
     * type reuses the previous starResId. In mode 0 a non-paper star starts between 40 and 90 dp
     * left of centre and 50 to 100 dp above it, while paper starts within 25 dp of centre
     * horizontally. Mode 1 moves the start up by a further 35 dp, or 40 dp for paper.
     */
    public void addStar(final int type) {
        if (this.mode == 0) {
            if (type == 4) {
                startPoint = new Point(
                        viewWidth / 2 + ScreenUtils.dp2Px(25) - (int) (Math.random() * ScreenUtils.dp2Px(50)),
                        viewHeight / 2 - ScreenUtils.dp2Px(20) - (int) (Math.random() * ScreenUtils.dp2Px(50))
                );
            } else {
                startPoint = new Point(
                        viewWidth / 2 - ScreenUtils.dp2Px(40) - (int) (Math.random() * ScreenUtils.dp2Px(50)),
                        viewHeight / 2 - ScreenUtils.dp2Px(50) - (int) (Math.random() * ScreenUtils.dp2Px(50))
                );
            }
        } else if (this.mode == 1) {
            if (type == 4) {
                startPoint = new Point(
                        viewWidth / 2 + ScreenUtils.dp2Px(25) - (int) (Math.random() * ScreenUtils.dp2Px(50)),
                        viewHeight / 2 - ScreenUtils.dp2Px(60) - (int) (Math.random() * ScreenUtils.dp2Px(50))
                );
            } else {
                startPoint = new Point(
                        viewWidth / 2 - ScreenUtils.dp2Px(40) - (int) (Math.random() * ScreenUtils.dp2Px(50)),
                        viewHeight / 2 - ScreenUtils.dp2Px(85) - (int) (Math.random() * ScreenUtils.dp2Px(50))
                );
            }
        }

        // Random x across the width, and y a sixth of the height above the top, so each star
        // leaves through the top edge.
        endPoint = new Point((int) (viewWidth * Math.random()), -viewHeight / 6);
        if (type == 1) {
            starResId = R.drawable.ico_message_heart;
        } else if (type == 2) {
            starResId = randomBalloonRes();
        } else if (type == 0) {
            starResId = randomSmileRes();
        } else if (type == 4) {
            starResId = randomPaperRes();
        }

        final ImageView starView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The centring rule only sets the initial layout; setX and setY in the update listener
        // then place the view absolutely.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        starView.setImageResource(starResId);
        addView(starView, layoutParams);
        // Kept hidden until the animation starts so it is not seen at its laid-out centre before
        // the first update moves it.
        starView.setVisibility(View.INVISIBLE);

        Point start = startPoint;
        Point end = endPoint;
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(start, end), start, end);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Point point = (Point) valueAnimator.getAnimatedValue();
                starView.setX(point.x);
                starView.setY(point.y);

            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeStar(starView);
            }
        });


        // ObjectAnimator finds setScaleX and setScaleY from these property names; both grow from 0
        // to scaleTarget.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(starView, "ScaleX", 0f, scaleTarget);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(starView, "ScaleY", 0f, scaleTarget);

        animatorSet = new AnimatorSet();
        // The set's duration applies to all three animators, so the move and the growth finish
        // together.
        animatorSet.setDuration(animDuration);
        animatorSet.play(valueAnimator)
                .with(animatorX)
                .with(animatorY);

        animatorSet.start();

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // addStar reads these; before the first layout both are 0, so start points are relative to
        // the top-left corner.
        viewWidth = w;
        viewHeight = h;

    }

    /**
     * Period and scale come from the stored preference, not from the type later passed to
     * startAnim.
     */
    public void setMode(int mode) {
        this.mode = mode;
        int type = PreferenceHelper.getInt("MESSAGE_FLASH_TYPE", 0);
        if (type == 4) {
            updatePeriod = 50;
            scaleTarget = 2;
        } else {
            updatePeriod = 200;
            scaleTarget = 1;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so a fresh one is made after cancelling the old
     * one. The first star comes after 100 ms. Timer ticks run on a background thread, so addStar
     * is handed to the UI thread because it adds views.
     */
    public void startAnim(final int type) {
        timer.cancel();
        timer = new Timer();


        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addStar(type);
                    }
                });
            }
        },100, updatePeriod);

    }

    public void stopAnim() {
        // If no star was added yet, animatorSet is null; the timer is cancelled all the same.
        if (timer != null) {
            // startAnim builds a new Timer, so the animation can be started again after this.
            timer.cancel();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Moves a point from start to end with accelerating speed; the default AccelerateInterpolator
     * returns the fraction squared, so at half the duration a star has covered a quarter of the
     * distance.
     */
    class PointEvaluator implements TypeEvaluator<Point> {

        private Point start, end;

        public PointEvaluator(Point start, Point end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public Point evaluate(float fraction, Point startValue, Point endValue) {
            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
            float fract = accelerateInterpolator.getInterpolation(fraction);
            // Example: start y 800, end y -320 and fract 0.25 give 800 + 0.25 × (-1120) = 520.
            int x = (int) (startValue.x + fract * (endValue.x - startValue.x));
            int y = (int) (startValue.y + fract * (endValue.y - startValue.y));
            return new Point(x, y);
        }
    }


}
