/*
 * Counts ACTION_DOWN touches and fires the callback when two of them arrive less than 800 ms
 * apart; when they are further apart, the later touch becomes the new first one.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickListener implements View.OnTouchListener {
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    public interface DoubleClickCallback {
        public void onDoubleClick();
    }
    private DoubleClickCallback callback;
    private final int doubleClickInterval = 800;

    public DoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
    }
    /**
     * Example: downs at 1000 and 1500 ms give 500 < 800, so the callback runs and the count resets
     * to 0. A second down at 2000 instead gives 1000, so the count drops back to 1 with 2000 as
     * the new first time. Returning true consumes every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            clickCount++;
            if(1==clickCount){
                firstClickTime = System.currentTimeMillis();
            } else if(2==clickCount){
                secondClickTime = System.currentTimeMillis();
                if(secondClickTime - firstClickTime < doubleClickInterval){
                    if(callback!=null){
                        callback.onDoubleClick();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                }else{
                    clickCount =1;
                    firstClickTime = secondClickTime;
                }
                secondClickTime = 0;
            }
        }
        return true;
    }
}
