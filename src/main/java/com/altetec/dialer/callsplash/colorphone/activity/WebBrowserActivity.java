/*
 * Shows the web page from the mUrl extra in an LJWebView, with the optional default_title extra
 * shown as the header. JavaScript, zoom and the wide viewport are enabled, and caching is turned
 * off. Links stay in the same view, except mailto links, which go to DeviceUtils.sendMail.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.DeviceUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.view.LJWebView;

public class WebBrowserActivity extends BaseActivity {
    private LJWebView webView = null;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_brower);
        url = getIntent().getStringExtra("mUrl");
        title = getIntent().getStringExtra("default_title");
        if (!StringUtils.isEmpty(title)) {
            findViewById(TextView.class, R.id.tv_title).setText(title);
            findViewById(TextView.class, R.id.tv_title).setVisibility(View.VISIBLE);
        }
        webView = findViewById(R.id.web);
        webView.setBarHeight(8);
        webView.setClickable(true);
        webView.setUseWideViewPort(true);
        webView.setSupportZoom(true);
        webView.setBuiltInZoomControls(true);
        webView.setJavaScriptEnabled(true);
        webView.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Both branches return true, so the WebView never loads a URL on its own; ordinary
                // links are loaded here explicitly. For mailto links, the text after the first
                // mailto: prefix is passed on, so mailto:support becomes support.
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme.equals("mailto")) {
                    String mail = url.substring(url.indexOf("mailto:") + "mailto:".length());
                    DeviceUtils.sendMail(mail);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


        });


        webView.setEventCallback(new LJWebView.WebEventCallback() {
            @Override
            public void onReceiveTitle(String title) {
            }
        });
        webView.loadUrl(url);
    }

}
