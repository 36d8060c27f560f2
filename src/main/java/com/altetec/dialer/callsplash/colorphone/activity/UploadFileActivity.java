/*
 * Shows a simulated upload progress for the file path passed in the DATA_SOURCE extra. onCreate
 * builds a 0 to 100 ValueAnimator whose length comes from computeDuration, and each animated value
 * drives the circular bar and its percentage label. When the animation ends, the result screen
 * opens with operation type 3, a success event is logged and this screen closes. The cancelled
 * flag, set on back press or destroy, suppresses that end step. Without a network connection the
 * animator never starts and only a toast is shown.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.NetworkUtil;
import com.altetec.dialer.callsplash.colorphone.view.CircleProgressBar;

import java.io.File;

public class UploadFileActivity extends BaseActivity {

  /**
   * Set on back press or destroy so the end callback of the still-running animator does nothing;
   * the animator itself is never cancelled.
   */
  private boolean cancelled;

  private String filePath;

  private void openShareResult() {
    Intent i = new Intent(this, CallThemeResultActivity.class);
    i.putExtra("KEY_OP_TYPE", 3);
    startActivity(i);
  }


  /**
   * Length in ms is the file size in bytes divided by 200, with 3000 as the floor; an empty path
   * or a missing file gives 3000. For example, 1,000,000 bytes gives 5000 ms, while 400,000 bytes
   * gives 2000 and falls back to 3000.
   */
  private long computeDuration() {
    long duration = 3000l;
    if (!TextUtils.isEmpty(filePath)) {
      long sizeDuration = 0;
      File file = new File(filePath);
      if (file.exists()) {
        sizeDuration = file.length() / 200;
      }
      duration = sizeDuration >= 3000l ? sizeDuration : duration;
    }
    return duration;
  }

  @Override
  public void onBackPressed() {
    cancelled = true;
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A recreated screen runs its own animation; this one's end must not open the result again.
    cancelled = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_file);
    setPageTitle(R.string.text_share);
    filePath = getIntent().getStringExtra("DATA_SOURCE");

    final CircleProgressBar progressBar = findViewById(R.id.progress);
    final TextView progressText = findViewById(R.id.progress_text_view);
    ValueAnimator animator = new ValueAnimator();
    animator.setIntValues(0, 100);
    animator.setDuration(computeDuration());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        progressBar.setProgress(value);
        progressText.setText(value + "%");
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (!cancelled) {
          openShareResult();
          Analytics.logEvent("CUSTOM_THEME_SHARE - success");
          finish();
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    if (NetworkUtil.isConnected(this)) {
      animator.start();
    } else {
      Toast.makeText(this, getString(R.string.theme_download_unlock_fail_prompt_desc), Toast.LENGTH_SHORT).show();
    }
  }
}
