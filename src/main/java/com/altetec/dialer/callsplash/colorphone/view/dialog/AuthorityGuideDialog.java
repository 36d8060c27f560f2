/*
 * The layout is inflated in onCreate, the looping tutorial starts when the window attaches, and an
 * exit animation runs on back press or on an OK click. The constructor registers the instance with
 * the default EventBus and dismiss unregisters it, so the dialog receives events only from
 * construction until dismissal. playGuideAnimation chains the sub-animations inside one
 * AnimatorSet, and that set's end listener resets every view and starts the set again. dismiss
 * removes that listener before cancelling, which stops the loop. The isEnableMode flag is fixed at
 * construction and chooses both the sequence of steps and how far the list and the finger travel.
 */
package com.altetec.dialer.callsplash.colorphone.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.event.HomeKeyEvent;
import com.altetec.dialer.callsplash.colorphone.event.ScreenOffEvent;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.ScreenUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * Plays a looping tutorial animation of a finger scrolling a list and switching an item on, and
 * dismisses itself on HomeKeyEvent or ScreenOffEvent events.
 */
public class AuthorityGuideDialog extends AlertDialog {

    /**
     * Text for tv_title. It keeps the app_name string unless the constructor receives a non-empty
     * title.
     */
    private String title;

    /**
     * Text for tv_des. It keeps the guide_authority_text string unless the constructor receives a
     * non-empty description.
     */
    private String description;

    private View dialogMainLayout;

    private View okButton;

    private View myItemLayout;

    private View checkView;

    private View checkRoundView;

    private View clickCheckView;

    private View listLayout;

    private View clickView;

    private View itemInsideLayout;
    private ImageView fingerView;

    /**
     * Set when the exit animation starts, so that further back presses or OK clicks cannot start a
     * second exit. Only init resets it.
     */
    private boolean isDismissing;

    /**
     * True selects the longer sequence, which adds two finger moves, highlights the item and uses
     * a shorter list scroll.
     */
    private boolean isEnableMode = false;

    /**
     * Kept so dismiss can stop the loop. Each call to playGuideAnimation replaces it with a new
     * set.
     */
    private AnimatorSet mainAnimatorSet;

    /**
     * The default strings are loaded first and then overwritten only by non-empty arguments.
     * isEnableMode is stored after init, and init does not read it. The strings reach the views
     * only in bindViews during onCreate, so they must be final before the first show.
     */
    public AuthorityGuideDialog(final Context context, String title, String description,
                                boolean isEnableMode) {
        super(context);
        this.title = ResourceUtils.getString(R.string.app_name);
        this.description = ResourceUtils.getString(R.string.guide_authority_text);
        init();

        this.isEnableMode = isEnableMode;
        if (!StringUtils.isEmpty(title)) {
            this.title = title;
        }
        if (!StringUtils.isEmpty(description)) {
            this.description = description;
        }
    }

    /**
     * Must run after setContentView because every lookup searches the inflated layout. Title and
     * description are written to their views once, here.
     */
    private void bindViews() {
        fingerView = findViewById(R.id.iv_finger);
        myItemLayout = findViewById(R.id.layout_my_item);
        clickView = findViewById(R.id.iv_click);
        clickCheckView = findViewById(R.id.iv_click_check);
        listLayout = findViewById(R.id.layout_list);
        itemInsideLayout = findViewById(R.id.layout_item_inside);
        checkView = findViewById(R.id.view_check);
        checkRoundView = findViewById(R.id.view_check_round);
        dialogMainLayout = findViewById(R.id.layout_dialog_main);
        okButton = findViewById(R.id.ok_button);
        TextView titleTv = findViewById(R.id.tv_title);
        TextView desTv = findViewById(R.id.tv_des);
        titleTv.setText(title);
        desTv.setText(description);
    }

    /**
     * Each step is a small AnimatorSet whose two or three property animators run together. The
     * before() calls at the end link the steps into one sequence. The finger's resting offsets are
     * captured first, so every pass can return the finger to them.
     */
    private void playGuideAnimation() {
        mainAnimatorSet = new AnimatorSet();

        // Read before any animator has moved the finger, so these are the layout's resting
        // offsets.
        final float fingerStartX = fingerView.getTranslationX();
        final float fingerStartY = fingerView.getTranslationY();
        final int listTranslationY = getListTranslation();
        AnimatorSet slideListAnimatorSet = new AnimatorSet();
        // The list scrolls up by getListTranslation pixels while the finger rises to
        // getFingerUpTranslation, both over 1000 ms, so the two move together like a drag.
        ObjectAnimator moveListObjectAnimator = ObjectAnimator
                .ofFloat(listLayout, "translationY", 0, -listTranslationY).setDuration(1000);
        ObjectAnimator moveFingerUpObjectAnimator = ObjectAnimator
                .ofFloat(fingerView, "translationY", fingerStartY, getFingerUpTranslation())
                .setDuration(1000);
        slideListAnimatorSet.play(moveListObjectAnimator).with(moveFingerUpObjectAnimator);
        slideListAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only enable mode outlines the target item. The main end listener removes the
                // outline again.
                if (isEnableMode) {
                    myItemLayout.setBackgroundDrawable(getContext().getResources().getDrawable(
                            R.drawable.btn_transparent_selector_stroke3dpff00c858));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet moveFingerDownAnimatorSet = new AnimatorSet();
        // This step runs only in enable mode. The finger moves 62dp left and 96dp down from its
        // raised position, onto the item.
        float xTarget = fingerStartX - ScreenUtils.dp2Px(62);
        ObjectAnimator moveFingerXObjectAnimator = ObjectAnimator
                .ofFloat(fingerView, "translationX", fingerStartX, xTarget).setDuration(1000);
        float yTarget = getFingerUpTranslation() + ScreenUtils.dp2Px(96);
        ObjectAnimator moveFingerYObjectAnimator = ObjectAnimator
                .ofFloat(fingerView, "translationY", getFingerUpTranslation(), yTarget)
                .setDuration(1000);
        moveFingerDownAnimatorSet.play(moveFingerXObjectAnimator)
                .with(moveFingerYObjectAnimator);
        moveFingerDownAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The click view is shown as soon as the finger arrives, so it is already visible
                // when the click step starts.
                clickView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet clickAnimatorSet = new AnimatorSet();
        // Over 500 ms the click view grows to 200 times its size on both axes.
        ObjectAnimator clickViewAnimaX = ObjectAnimator.ofFloat(clickView, "scaleX", 1, 200)
                .setDuration(500);
        ObjectAnimator clickViewAnimaY = ObjectAnimator.ofFloat(clickView, "scaleY", 1, 200)
                .setDuration(500);
        clickAnimatorSet.play(clickViewAnimaX).with(clickViewAnimaY);
        clickAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Without enable mode no finger step came before to show the click view.
                clickView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden at the end while its scale is left at 200. The next pass's
                // animator starts the scale from 1 again.
                clickView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // item内部展示页面与外部页面交替动画
        AnimatorSet transferItemAnimatorSet = new AnimatorSet();
        ObjectAnimator itemLayoutAnimator = ObjectAnimator
                .ofFloat(listLayout, "alpha", 1, 0).setDuration(500);
        ObjectAnimator itemInsideLayoutAnimator = ObjectAnimator
                .ofFloat(itemInsideLayout, "alpha", 0, 1).setDuration(500);
        transferItemAnimatorSet.play(itemLayoutAnimator).with(itemInsideLayoutAnimator);
        transferItemAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible just before its alpha rises from 0, because each reset leaves it
                // GONE.
                itemInsideLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps the list's space in the layout.
                listLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Returns the finger to its starting X and moves it up 64dp from the click point. The net
        // Y is getFingerUpTranslation + 96dp - 64dp, which is 32dp below the raised position.
        // Reusing xTarget and yTarget makes this step continue exactly from where the first finger
        // move ended.
        AnimatorSet moveFingerDown2 = new AnimatorSet();
        ObjectAnimator moveFinger2XObjectAnimator = ObjectAnimator
                .ofFloat(fingerView, "translationX", xTarget, fingerStartX).setDuration(1000);
        ObjectAnimator moveFinger2YObjectAnimator = ObjectAnimator
                .ofFloat(fingerView, "translationY", yTarget, yTarget - ScreenUtils.dp2Px(64))
                .setDuration(1000);
        moveFingerDown2.play(moveFinger2XObjectAnimator).with(moveFinger2YObjectAnimator);
        moveFingerDown2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shown on arrival so the toggle ripple starts visible.
                clickCheckView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet clickCheckAnimatorSet = new AnimatorSet();
        // Within 300 ms the check ripple scales 56 times while the switch knob slides 16dp to the
        // right. The start listener swaps in the round track drawable, and the end listener shows
        // the on drawable and the ON label.
        ObjectAnimator clickViewAnima2X = ObjectAnimator
                .ofFloat(clickCheckView, "scaleX", 1, 56).setDuration(300);
        ObjectAnimator clickViewAnima2Y = ObjectAnimator
                .ofFloat(clickCheckView, "scaleY", 1, 56).setDuration(300);
        ObjectAnimator checkViewAnimator = ObjectAnimator
                .ofFloat(checkRoundView, "translationX", 0, ScreenUtils.dp2Px(16)).setDuration(300);
        clickCheckAnimatorSet.play(clickViewAnima2X).with(clickViewAnima2Y).with(checkViewAnimator);
        clickCheckAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                clickCheckView.setVisibility(View.VISIBLE);
                checkView.setBackgroundResource(R.drawable.ico_authority_check_round);
                checkRoundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.ic_setting_on);
                checkRoundView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.text_on_upper);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The listener added to this step has empty callbacks. Restoring the views happens in
        // mainAnimatorSet's end listener.
        AnimatorSet resetAnimatorSet = new AnimatorSet();
        ObjectAnimator itemInsideLayoutReverseAnimator = ObjectAnimator
                .ofFloat(itemInsideLayout, "alpha", 1, 0).setDuration(500);
        ObjectAnimator fingerLayoutAnimator = ObjectAnimator
                .ofFloat(fingerView, "alpha", 1, 0).setDuration(500);
        // Waits 700 ms after the switch turns on. It then fades out the finger, and only
        // afterwards the inner page, each over 500 ms.
        resetAnimatorSet.setStartDelay(700);
        resetAnimatorSet.play(fingerLayoutAnimator).before(itemInsideLayoutReverseAnimator);
        resetAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Enable mode runs scroll, finger to item, click, open item, finger to switch, toggle.
        // Otherwise the two finger moves are left out, and the click and the toggle play at the
        // raised finger position.
        if (isEnableMode) {
            mainAnimatorSet.play(slideListAnimatorSet).before(moveFingerDownAnimatorSet);
            mainAnimatorSet.play(moveFingerDownAnimatorSet).before(clickAnimatorSet);
            mainAnimatorSet.play(clickAnimatorSet).before(transferItemAnimatorSet);
            mainAnimatorSet.play(transferItemAnimatorSet).before(moveFingerDown2);
            mainAnimatorSet.play(moveFingerDown2).before(clickCheckAnimatorSet);
        } else {
            mainAnimatorSet.play(slideListAnimatorSet).before(clickAnimatorSet);
            mainAnimatorSet.play(clickAnimatorSet).before(transferItemAnimatorSet);
            mainAnimatorSet.play(transferItemAnimatorSet).before(clickCheckAnimatorSet);
        }
        // Both sequences end with the fade-out, so the main set finishes only after that step.
        mainAnimatorSet.play(clickCheckAnimatorSet).before(resetAnimatorSet);
        mainAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // clearAnimation only affects view Animation objects, not property animators. The
                // explicit setters below are what put each view back.
                listLayout.clearAnimation();
                fingerView.clearAnimation();
                itemInsideLayout.clearAnimation();
                clickView.clearAnimation();
                clickCheckView.clearAnimation();

                listLayout.setTranslationX(listLayout.getTranslationX());
                listLayout.setTranslationY(listLayout.getTranslationY());

                // Returns the finger to the offsets captured when the loop was built.
                fingerView.setTranslationX(fingerStartX);
                fingerView.setTranslationY(fingerStartY);

                // Removes the enable-mode outline that was set when the scroll ended.
                myItemLayout.setBackgroundDrawable(null);

                fingerView.setAlpha(1f);
                listLayout.setAlpha(1f);
                itemInsideLayout.setAlpha(1f);

                // Turns the switch back off so the toggle can be shown again on the next pass.
                checkView.setBackgroundResource(R.drawable.ic_setting_off);
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.text_off_upper);
                listLayout.setVisibility(View.VISIBLE);
                itemInsideLayout.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                clickView.setVisibility(View.GONE);
                fingerView.setVisibility(View.VISIBLE);
                // Restarting from onAnimationEnd keeps the loop going until dismiss cancels it.
                mainAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mainAnimatorSet.start();
    }

    /**
     * Unregisters after dismissing so no further EventBus events reach a closed dialog, and ends
     * the guide loop (a new show starts a new one).
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mainAnimatorSet != null) {
            // Listeners are removed before cancel because cancelling an AnimatorSet also reports
            // onAnimationEnd. Without this, the end listener would reset the views and start the
            // loop again.
            mainAnimatorSet.removeAllListeners();
            mainAnimatorSet.cancel();
        }

        // Remove event listener
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A negative pixel offset, meaning how far the finger rises. It is dp2Px(164) in enable mode,
     * and otherwise dp2Px(164) minus dp2Px(32), which is about 132dp.
     */
    public long getFingerUpTranslation() {
        return isEnableMode ?
                -ScreenUtils.dp2Px(220 - 56) : -(ScreenUtils.dp2Px(220 - 56) - ScreenUtils.dp2Px(32));
    }

    /**
     * Scroll distance for the list: 192dp in enable mode, 256dp otherwise. It is returned as a
     * positive number, and the caller negates it to move the list up.
     */
    public int getListTranslation() {
        return isEnableMode ? ScreenUtils.dp2Px(192) : ScreenUtils.dp2Px(256);
    }

    /**
     * Called from the constructor. The transparent window background lets only the layout's own
     * background show. The isRegistered check stops a second call from registering again, and this
     * registration is paired with the unregister in dismiss.
     */
    public void init() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        isDismissing = false;

        // Add event listener
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting the animation here, rather than in onCreate, means each attach of the window
        // builds and starts a new loop, which replaces mainAnimatorSet.
        playGuideAnimation();
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses while the dialog is hidden or already leaving.
        if (!isShowing() || isDismissing) {
            return;
        }
        // Detaching the OK listener and setting isDismissing stop any later tap or back press from
        // starting a second exit.
        okButton.setOnClickListener(null);
        isDismissing = true;
        AnimatorSet exitAnimatorSet = new AnimatorSet();
        // The pivot is the middle of the right edge, so the shrink and the -22.5 degree rotation
        // collapse the card toward that point.
        dialogMainLayout.setPivotX(dialogMainLayout.getWidth());
        dialogMainLayout.setPivotY(dialogMainLayout.getHeight() / 2);
        AnimatorSet shrinkScaleSet1 = new AnimatorSet();
        AnimatorSet shrinkScaleSet2 = new AnimatorSet();
        // The card first swells to 1.05 over 200 ms. The after() on shrinkScaleSet2 holds the 500
        // ms shrink to 0 and the rotation until that swell ends.
        ObjectAnimator shrinkAnimaX1 = ObjectAnimator
                .ofFloat(dialogMainLayout, "scaleX", 1, 1.05f)
                .setDuration(200);
        ObjectAnimator shrinkAnimaY1 = ObjectAnimator
                .ofFloat(dialogMainLayout, "scaleY", 1, 1.05f)
                .setDuration(200);
        shrinkScaleSet1.play(shrinkAnimaX1).with(shrinkAnimaY1);
        ObjectAnimator shrinkAnimaX2 = ObjectAnimator
                .ofFloat(dialogMainLayout, "scaleX", 1.05f, 0)
                .setDuration(500);
        ObjectAnimator shrinkAnimaY2 = ObjectAnimator
                .ofFloat(dialogMainLayout, "scaleY", 1.05f, 0)
                .setDuration(500);
        ObjectAnimator rotationAnimator = ObjectAnimator
                .ofFloat(dialogMainLayout, "rotation", 0, -22.5f).setDuration(500);
        // The OK button fades over 700 ms, which equals the 200 ms swell plus the 500 ms shrink.
        ObjectAnimator alphaAnima = ObjectAnimator
                .ofFloat(okButton, "alpha", 1, 0).setDuration(700);
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(findViewById(R.id.layout_click), "backgroundColor",
                ResourceUtils.getColor(R.color.color_transparent), ResourceUtils.getColor(R.color.color_transparent));
        // ArgbEvaluator interpolates each color channel separately. Without it, ofInt would
        // interpolate the packed color as a single integer.
        backgroundAnimator.setEvaluator(new ArgbEvaluator());
        backgroundAnimator.setDuration(700);
        shrinkScaleSet2.play(shrinkAnimaX2).with(shrinkAnimaY2)
                .with(rotationAnimator).after(shrinkScaleSet1);
        exitAnimatorSet.play(shrinkScaleSet2).with(alphaAnima).with(backgroundAnimator);
        // An interpolator set on the AnimatorSet is passed down to every child animator.
        exitAnimatorSet.setInterpolator(new AccelerateInterpolator());
        exitAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Guarded because a home key or screen-off event may already have dismissed the
                // dialog during the exit animation.
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitAnimatorSet.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guide_authority);
        bindViews();

        // The OK button runs the same exit animation as a back press instead of dismissing at
        // once.
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * EventBus delivers this onEventMainThread method on the main thread, so dismiss runs on the
     * UI thread.
     */
    public void onEventMainThread(HomeKeyEvent event) {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Screen-off closes the dialog in the same way as the home key.
     */
    public void onEventMainThread(ScreenOffEvent action) {
        if (isShowing()) {
            dismiss();
        }
    }

}
