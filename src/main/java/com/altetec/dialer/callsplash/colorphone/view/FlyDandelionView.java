/*
 * Animates up to five copies of one bitmap drifting across the view on curved paths. A background
 * thread started by startAnimation adds, advances, respawns and removes sprites about every 20 ms,
 * always while holding the lock on the dandelions list. onDraw reads that list under the same lock
 * on the UI thread after each postInvalidate. Spawn values read density and the view size, which
 * are set during onMeasure, and nothing is drawn until a bitmap has been decoded. stopAnimation
 * lets the thread run down and exit once every sprite has left the view.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.altetec.dialer.callsplash.colorphone.R;

import java.util.ArrayList;
import java.util.List;

public class FlyDandelionView extends View{

    /**
     * Display density scale, set in setDandelionSize; every speed and acceleration in
     * Dandelion.init is multiplied by it.
     */
    private float density;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private int picResId;
    int bitmapWidth, bitmapHeight;
    /**
     * Horizontal speed range before density scaling; onMeasure replaces max and min with a fifth
     * and a twentieth of the view width.
     */
    public int maxOffsetX = 200, minOffsetX = 50, offsetStep = 10;
    private Paint paint = new Paint();

    Bitmap bitmap;
    List<Dandelion> dandelions;
    boolean stopImmediately = false;
    /**
     * Set by stopAnimation; once true the animation thread stops adding and respawning sprites.
     */
    boolean stopRequested = false;

    /**
     * One sprite's position and motion; the animation thread steps it once per tick.
     */
    class Dandelion {
        private float x = 0, y = 1000;
        private float velocityX = 0, velocityY = 0, accelerationY = 0;

        public Dandelion() {
            init();
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Example with density 2 and a 1000 px wide view (min 50, max 200): velocityX = (100 +
         * 300r)/50, so 2 to 8 px per tick; velocityY starts at 0.8 to 6 px per tick; accelerationY
         * lies between -0.12 and -0.24, so the downward drift slows, reverses and the sprite
         * rises.
         */
        public void init() {
            velocityX = (float) ((minOffsetX * density + (maxOffsetX - minOffsetX) * Math.random() * density) / 50);
            velocityY = (float) ((20 * density + 130 * Math.random() * density) / 50);
            accelerationY = (float) (-3 * density + (-3) * Math.random() * density) / 50;
            // Starts a third of the width left of the view, at four fifths of its height.
            x = -viewWidth / 3;
            y = viewHeight * 4 / 5;
        }

        /**
         * Constant horizontal speed plus constant vertical acceleration; screen y grows downward,
         * so the negative acceleration bends the path upward.
         */
        public void advance() {

            x += velocityX;
            velocityY += accelerationY;
            y += velocityY;
        }
    }

    public FlyDandelionView(Context context) {
        super(context);
        initView(context);
    }

    public FlyDandelionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        dandelions = new ArrayList<Dandelion>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 锁住，防止其他线程修改输出图片数组
        synchronized (dandelions) {
            // The list is read here on the UI thread while the animation thread adds and removes
            // entries under the same lock.
            for (int i = 0; i < dandelions.size(); i++) {
              // The bitmap stays null until setDandelionSize or setPicResource has decoded one.
              if (bitmap!=null) {
                canvas.drawBitmap(bitmap,
                        dandelions.get(i).getX(),
                        dandelions.get(i).getY(),
                        paint);
              }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        maxOffsetX = viewWidth / 5;
        minOffsetX = viewWidth / 20;
        if (viewWidth != 0) {
            offsetStep = viewWidth / 100;
        }
        // Runs on every measure pass, so the bitmap is decoded and scaled again each time.
        setDandelionSize();
    }

    /**
     * Falls back to the default drawable when no resource was set, scales it to a 60 dp square,
     * and keeps the unscaled decode if scaling throws.
     */
    public void setDandelionSize() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        if (picResId == 0) {
            picResId = R.drawable.shuffle_dandelion;
        }
        // For example, density 3 gives a 180 × 180 px bitmap.
        bitmapWidth = (int) (60 * density);
        bitmapHeight = (int) (60 * density);
        try {
          bitmap=Bitmap.createScaledBitmap(
                  BitmapFactory.decodeResource(this.getResources(), picResId),
                  bitmapWidth,
                  bitmapHeight,
                  true);
        } catch (Exception ex) {
            bitmap=BitmapFactory.decodeResource(this.getResources(), picResId);

        }

    }

    /**
     * Before the first measure bitmapWidth is 0, and createScaledBitmap rejects a zero size, so
     * the unscaled image is kept until the next onMeasure rescales it.
     */
    public void setPicResource(int resId) {
        this.picResId=resId;
        try {
            bitmap=Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(this.getResources(), picResId),
                    bitmapWidth,
                    bitmapHeight,
                    true);
        } catch (Exception ex) {
            bitmap=BitmapFactory.decodeResource(this.getResources(), picResId);

        }

    }

    /**
     * Each call starts another thread working on the same list.
     */
    public void startAnimation() {
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    synchronized (dandelions) {
                        // At most one sprite is added per tick, so the full set of five builds up
                        // over five ticks.
                        if (!stopRequested && dandelions.size() < 5) {
                            dandelions.add(new Dandelion());
                        }
                        for (int i = 0; i< dandelions.size(); i++) {
                            dandelions.get(i).advance();
                        }

                        // Walks backward so a removal does not shift the next unvisited element.
                        for (int i = dandelions.size() - 1; i >= 0; i--) {

                            Dandelion dandelion = dandelions.get(i);
                            // A sprite counts as gone only past the right or bottom edge.
                            if (dandelion.getX() > viewWidth || dandelion.getY() > viewHeight) {
                                // After a stop, sprites die off screen. Otherwise they respawn.
                                if (stopRequested) {
                                    dandelions.remove(i);
                                } else {
                                    dandelion.init();
                                }
                            }
                        }
                    }

                    // The thread ends only once a stop was requested and every sprite has left.
                    if (stopRequested && dandelions.size() == 0) {
                        break;
                    }
                    try {
                        // Sets the tick length, giving roughly 50 updates per second.
                        Thread.sleep(20);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // postInvalidate is used because this runs off the UI thread; it schedules the
                    // next onDraw.
                    FlyDandelionView.this.postInvalidate();
                }
            }
        }.start();
    }

    /**
     * The thread sees these flags on its next tick; sprites still on screen keep moving until they
     * leave.
     */
    public void stopAnimation(boolean immediately) {
        stopRequested = true;
        stopImmediately = immediately;
    }


}
