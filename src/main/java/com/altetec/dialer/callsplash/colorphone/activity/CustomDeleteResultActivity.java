/*
 * Shows the page that follows deleting a custom theme. A dustbin animation plays, then the result
 * panel slides up into place, while a facebook ad loads independently. When the ad loads, the ad
 * view appears and the iv_result_optimal image is hidden. Both the back arrow and the system back
 * key open MainActivity and finish this page.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;

public class CustomDeleteResultActivity extends BaseActivity {
    /**
     * Package-private; created or reused in loadAd and closed in onDestroy.
     */
    AdManager adController;

    private void initTitleBar() {
        setPageTitle(R.string.page_title_delete_custom_theme);

        getView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.ic_ad_page_close);
        getView(R.id.layout_back_root).setBackgroundColor(ResourceUtils.getColor(R.color.main_background_color));

    }

    /**
     * Slides the view from one of its own heights below its place up to its place over 1200 ms,
     * since Y runs from 1f to 0 relative to itself; for example, a 300 px panel starts 300 px
     * lower.
     */
    private void animateResultIn(View resultView) {
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        trans.setDuration(1200);
        trans.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the slide starts, so the panel is not seen in its final
                // place beforehand.
                findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
            }
        });
        resultView.startAnimation(trans);
    }


    private void setupBackButton() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * The result panel animates in only after this animation ends, and the dustbin layout is
     * hidden at that point.
     */
    private void playDustbinAnim() {
        Animation dustbinAnim = AnimationUtils.loadAnimation(this, R.anim.anim_dustbin_shank);
        dustbinAnim.setAnimationListener(new AnimatorUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_dustbin).setVisibility(View.GONE);
                animateResultIn(findViewById(LinearLayout.class, R.id.layout_result));
            }

            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.layout_dustbin).setVisibility(View.VISIBLE);
            }
        });
        findViewById(ImageView.class, R.id.iv_dustbin).startAnimation(dustbinAnim);
    }

    private void goBack() {
        Intent intent = new Intent(CustomDeleteResultActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadAd() {
        // A new binder is built only when none exists or the old one is closed, so a repeat call
        // reuses an open one. The admob and adx keys are empty, so only the facebook id for 1009
        // is given.
        if (adController == null || adController.isClosed()) {
            adController = new AdManager(new DeleteResultAd(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1009), "", AdManager.AD_TYPE_SDK_BANNER, "", false));
            adController.setRefreshWhenClicked(false);
        }
        adController.refreshAD(true);
    }

    /**
     * Replaces the default finish with goBack, so the system back key also opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_delete_result);
        initTitleBar();
        setupBackButton();
        // The animation starts before the ad request; the two run independently.
        playDustbinAnim();
        loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.close();
        }
    }

    /**
     * Binder with an empty server key, one fixed facebook layout, and clickable parts read from
     * ClickableConfig for 1009.
     */
    private class DeleteResultAd extends AdViewBinder {
        public DeleteResultAd(View rootView, String facebookKey, String admobKey, int admobType, String adxKey, boolean isBanner) {
            super(rootView, facebookKey, admobKey, admobType, adxKey, isBanner, "");
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_expand_colorful;
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1009);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1009);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1009);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // The qualified this makes these lookups use the activity's views rather than the
            // binder's.
            CustomDeleteResultActivity.this.getView(R.id.layout_ad_view).setVisibility(View.VISIBLE);

            CustomDeleteResultActivity.this.getView(R.id.iv_result_optimal).setVisibility(View.GONE);
        }
    }
}
