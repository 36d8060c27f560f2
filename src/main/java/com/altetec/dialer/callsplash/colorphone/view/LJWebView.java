/*
 * A FrameLayout holding a full-size WebView with a horizontal ProgressBar added after it, so the
 * bar is drawn over the page's top edge. A WebChromeClient set in the constructor moves the bar
 * and forwards page titles. The setters pass options straight through to the inner WebView's
 * WebSettings or client, and loadUrl resets the bar before each load.
 */
package com.altetec.dialer.callsplash.colorphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top edge. The bar follows the page's progress and
 * hides when the page has loaded; the page title is handed to the event callback.
 */
public class LJWebView extends FrameLayout {

    public interface WebEventCallback {
        void onReceiveTitle(String title);
    }

    private WebView webView;
    private ProgressBar progressBar;
    private WebEventCallback eventCallback;

    public LJWebView(Context context) {
        // Goes through the two-argument constructor, where all of the setup happens.
        this(context, null);
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Added first, so the ProgressBar added next sits above it in drawing order.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The horizontal style gives a determinate bar that setProgress can fill.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2)));
        // This chrome client drives both the bar and the title callback; setting another one on
        // the inner WebView would stop both.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100 and shown again for any lower value, so a new load brings the bar
                // back.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With no callback set, titles are simply dropped.
                if (eventCallback != null) {
                    eventCallback.onReceiveTitle(title);
                }
            }
        });
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 2dp at density 2.625 gives 5.25, which rounds to 5.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Height of the loading bar in pixels.
     */
    public void setBarHeight(int height) {
        // These are the params passed to addView in the constructor, so they are never null here.
        // The height is taken as pixels, with no dp conversion.
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.height = height;
        progressBar.setLayoutParams(params);
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * One of the WebSettings.LOAD_* modes.
     */
    public void setCacheMode(int mode) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setEventCallback(WebEventCallback callback) {
        this.eventCallback = callback;
    }

    public void loadUrl(String url) {
        // Resets the bar to 0 and shows it, so it does not start out full from the previous page's
        // 100 before the first progress event.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
