/*
 * Previews the single media path passed as DATA_PATH, using a sub-type that UrlMediaTypeHelper
 * derives from the path. The bottom bar leads on to UploadFileActivity, and the flash view is
 * released when the activity is destroyed.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.media.UrlMediaTypeHelper;
import com.altetec.dialer.callsplash.colorphone.view.ThemeFlashView;

public class GalleryPreviewActivity extends BaseActivity {

    private ThemeFlashView flashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galley_preview);
        flashView = findViewById(R.id.layout_flash_View);

        String path = getIntent().getStringExtra("DATA_PATH");
        int subType = UrlMediaTypeHelper.getSubTypeFromUrl(path);

        // A sub-type of -1 starts no animation, so a path the helper does not recognise leaves the
        // preview view idle.
        if (subType != -1) {
            flashView.startFlashAnim(1, subType, path);
        }

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.layout_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the upload screen on top of this one. The preview stays on the back stack.
                startActivity(new Intent(GalleryPreviewActivity.this, UploadFileActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the flash view's playback resources once the activity is gone.
        if (flashView != null) {
            flashView.release();
        }
    }
}
