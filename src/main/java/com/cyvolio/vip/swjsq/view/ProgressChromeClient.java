/*
 * Copies page-load progress to the owning SwjsqWebView's bar, hiding the bar at 100 and otherwise
 * showing it and setting the new value.
 */
package com.cyvolio.vip.swjsq.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {

    final SwjsqWebView webView;
    public ProgressChromeClient(SwjsqWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            webView.progressBar.setVisibility(View.GONE);
        } else {
            // A load that starts after a finished one makes the bar visible again.
            if (webView.progressBar.getVisibility() == View.GONE) {
                webView.progressBar.setVisibility(View.VISIBLE);
            }
            webView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
