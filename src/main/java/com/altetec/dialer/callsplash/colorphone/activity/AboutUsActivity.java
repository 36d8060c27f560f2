/*
 * Shows the About page: a title, the app name with its installed version, and two rows that open
 * WebBrowserActivity. One row shows the privacy policy and the other the terms of use. Each row
 * passes a URL built by ServerRequests.serverUrl and a default page title.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.PackageHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.stats.ServerRequests;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Assigned in initViews; both rows use this activity as their click listener.
     */
    private LinearLayout privacyLayout;
    private LinearLayout termLayout;

    private void initViews() {
        setPageTitle(R.string.about_page_title);
        String appName = ResourceUtils.getString(R.string.app_name_upper);
        // The upper-case app name and the version that PackageHelper reports for this package are
        // joined with a single space.
        String appVersion = appName + " " + PackageHelper.getAppVersion(this, getPackageName());
        findViewById(TextView.class, R.id.tv_app_version).setText(appVersion);

        privacyLayout = findViewById(R.id.layout_privacy);
        termLayout = findViewById(R.id.layout_term);

        termLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids other than the two rows are ignored.
        switch (view.getId()) {
            case R.id.layout_privacy: {
                Intent intent = new Intent(this, WebBrowserActivity.class);
                // The URL is passed through ServerRequests.serverUrl before being sent under the
                // "mUrl" extra key, with the localized title under "default_title".
                intent.putExtra("mUrl", ServerRequests.serverUrl("https://docs.example/caller_screen/privacypolicy.html"));
                intent.putExtra("default_title", ResourceUtils.getString(R.string.about_us_privacy_policy));
                startActivity(intent);
                break;
            }

            case R.id.layout_term: {
                Intent intent = new Intent(this, WebBrowserActivity.class);
                intent.putExtra("mUrl", ServerRequests.serverUrl("https://docs.example/caller_screen/termofuse.html"));
                intent.putExtra("default_title", ResourceUtils.getString(R.string.about_us_terms_of_use));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.activity_about_us);
        initViews();
    }
}
