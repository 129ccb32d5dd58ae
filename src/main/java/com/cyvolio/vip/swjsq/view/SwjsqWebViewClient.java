/*
 * Keeps navigation in the same WebView: each link is loaded into it, and returning true marks the
 * URL as already handled.
 */
package com.cyvolio.vip.swjsq.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SwjsqWebViewClient extends WebViewClient {
    final SwjsqWebView webView;

    public SwjsqWebViewClient(SwjsqWebView owner) {
        super();
        webView = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
       view.loadUrl(url);
        return true;
    }

}
