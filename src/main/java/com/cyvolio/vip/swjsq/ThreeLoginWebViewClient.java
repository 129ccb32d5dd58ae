/*
 * Watches page navigation in the login screen. A URL containing the success marker is parsed by
 * the activity, whose userId and sessionId are returned with result code 101 before the activity
 * finishes. Any other URL is loaded into the same view.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ThreeLoginWebViewClient extends WebViewClient
{
    final ThreeLoginActivity activity;

    ThreeLoginWebViewClient(ThreeLoginActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (url.contains("client_login.html?login=ok"))
        {
            activity.parseLoginResult(url);
            Intent intent = new Intent();
            // The extras read userId and sessionId only after parseLoginResult has run on this
            // URL.
            intent.putExtra("three_user_id", activity.userId);
            intent.putExtra("three_user_session", activity.sessionId);
            activity.setResult(101, intent);
            activity.finish();
        } else
        {
            view.loadUrl(url);
        }
        // Returning true stops the WebView from loading the URL by itself, so pages load only
        // through the loadUrl call above, and after success nothing more loads.
        return true;
    }
}
