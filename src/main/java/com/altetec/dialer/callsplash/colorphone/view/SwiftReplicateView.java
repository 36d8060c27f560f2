/*
 * A Runnable re-posts itself every 40 ms while the running flag is set. Each tick calls step to
 * advance the model and then invalidates so that onDraw paints it. step adds a new Item at the
 * bottom edge with a random size, x, speed and sway phase, moves every item up by its speed, and
 * drops an item once it is wholly above the top. onDraw loads the drawable lazily from animViewId
 * and draws each item with a sideways sine offset and an alpha tied to its height. stopAnim also
 * clears the items and the frame count; detaching only stops the ticks.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Call-flash background where copies of one drawable (hearts, flowers, kisses) rise from the
 * bottom, sway a little and fade out near the top. The heart is used until setAnimView names
 * another drawable.
 */
public class SwiftReplicateView extends View {

    private static final long FRAME_MS = 40;
    /** A new copy is added every this many frames. */
    private static final int SPAWN_EVERY = 6;

    /**
     * One copy's state in pixels: x and y are its top-left corner before sway, speed is its rise
     * per frame, and phase shifts its sway curve.
     */
    private static class Item {
        float x;
        float y;
        float speed;
        float size;
        float phase;
    }

    private final List<Item> items = new ArrayList<>();
    private final Random random = new Random();
    private int animViewId = R.drawable.ic_anim_heart;
    private Drawable drawable;
    private boolean running;
    /**
     * Frames counted since the start or the last stopAnim; it decides when copies are spawned.
     */
    private int frame;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                step();
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public SwiftReplicateView(Context context) {
        super(context);
    }

    public SwiftReplicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwiftReplicateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the drawable resource that is replicated.
     */
    public void setAnimView(int drawableRes) {
        animViewId = drawableRes;
        // Clearing the cached drawable makes the next onDraw load the new resource.
        drawable = null;
    }

    public void startAnim() {
        if (!running) {
            running = true;
            // The guard on running keeps a second call from posting a second chain of ticks.
            post(tick);
        }
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(tick);
        items.clear();
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
        running = false;
    }

    private void step() {
        // Before layout the size is 0 and nothing is made, and frame does not advance either.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // frame++ is read before it increments, so frame 0 spawns, then frames 6, 12 and so on:
        // about one copy every 240 ms.
        if (frame++ % SPAWN_EVERY == 0) {
            Item item = new Item();
            // Size is 24-47 dp and speed is 2-5 dp per frame, which is 50-125 dp per second at 40
            // ms frames.
            item.size = (24 + random.nextInt(24)) * density;
            // Subtracting the size keeps the copy's right edge inside the view before sway.
            item.x = random.nextFloat() * (getWidth() - item.size);
            item.y = getHeight();
            item.speed = (2 + random.nextFloat() * 3) * density;
            item.phase = random.nextFloat() * 6.28f;
            items.add(item);
        }
        Iterator<Item> it = items.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            item.y -= item.speed;
            // A copy is removed only once its bottom edge (y + size) has passed above the top.
            if (item.y + item.size < 0) {
                it.remove();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        if (drawable == null) {
            // mutate gives this view its own drawable state, so the per-item setAlpha does not
            // change other users of the same resource.
            drawable = getResources().getDrawable(animViewId).mutate();
        }
        float density = getResources().getDisplayMetrics().density;
        for (Item item : items) {
            // Fully visible at the bottom, fading out as it reaches the top.
            float alpha = Math.max(0f, Math.min(1f, item.y / getHeight()));
            // The sway is at most 10 dp either way, with one full period per 80π dp of rise (about
            // 251 dp).
            int left = (int) (item.x + Math.sin(item.phase + item.y / (40 * density)) * 10 * density);
            int top = (int) item.y;
            drawable.setBounds(left, top, left + (int) item.size, top + (int) item.size);
            drawable.setAlpha((int) (255 * alpha));
            drawable.draw(canvas);
        }
    }
}
