/*
 * A WebView with JavaScript and DOM storage on and caching off, with a thin horizontal progress
 * bar over its top edge. Load progress reaches the bar through ProgressChromeClient, and links
 * open inside the view through SwjsqWebViewClient. Scroll changes move the bar so it stays at the
 * top of the visible area.
 */
package com.cyvolio.vip.swjsq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.cyvolio.vip.swjsq.R;

public class SwjsqWebView extends WebView {
    ProgressBar progressBar;

    public SwjsqWebView(Context context) {
        super(context);
        initProgressBar(context);
        initSettings();
    }

    public SwjsqWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        this.setWebViewClient(new SwjsqWebViewClient(this));
        this.setWebChromeClient(new ProgressChromeClient(this));
    }

    private void initProgressBar(Context context) {
        // The horizontal style gives a determinate bar, set 8 pixels high with AbsoluteLayout
        // params at 0,0.
        progressBar = new ProgressBar(context , null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bg_line));
        this.addView(progressBar);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar's x and y follow the scroll offset, which keeps it at the top-left of the
        // visible area as the content scrolls.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
