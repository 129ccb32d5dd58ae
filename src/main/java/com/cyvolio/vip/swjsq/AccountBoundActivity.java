/*
 * Hosts a web page for unbinding the account's mobile number. onCreate reads the referral extra,
 * then sets up the web view with a JavaScript bridge and a retry button. When a network is present
 * it opens the unbind URL through a runnable on a new thread. Otherwise it hides the web view and
 * shows the offline layout. checkUrlStatus sends a HEAD request to a URL, and the four status
 * constants name the states of that check.
 */
package com.cyvolio.vip.swjsq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.view.SwjsqWebView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountBoundActivity extends AbstractBarActivity {

    static final String tag = AccountBoundActivity.class.getSimpleName();

    SwjsqWebView webView;
    LinearLayout unboundLayout;
    
    /**
     * Status codes as plain int constants, declared per instance rather than static.
     */
    private final int statusIdle = 0;
    private final int statusSuccess = 1;
    private final int statusFailed = 2;
    private final int statusPending = 3;

    /**
     * 刷新按钮
     */
    private Button refreshButton;

    private String referFrom = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new AccountBoundHandler(this);


    void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a blocking HTTP HEAD request and returns the status line's code, e.g. 200 or 404; any
     * IOException leaves the result at -1. Android forbids network calls on the main thread, so
     * this must run on a worker thread.
     */
    int checkUrlStatus(String url)
    {
        int iStatusCode = -1;
        try {
        	HttpHead httpHead = new HttpHead(url);
        	
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpHead);
        	
            iStatusCode = httpResponse.getStatusLine().getStatusCode();
        	
        } catch (IOException e) {
        }
        
        return iStatusCode;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the "" default; the
        // null is then concatenated into the URL as text.
        referFrom = intent.getStringExtra("swjs_android_unbundling");
    }

    final boolean isNetworkAvailable() {
        int netType = Utils.getNetworkType(AccountBoundActivity.this);
        // Utils reports 0 or -1 for no connection; any other network type counts as available.
        return netType != 0 && netType != -1;
    }

    private void initViews() {
        setTitle(R.string.account_bound_app);

        webView = (SwjsqWebView) findViewById(R.id.web_view);
        // Scripts on the loaded page call AccountBoundJsBridge methods through the global name
        // "account".
        webView.addJavascriptInterface(new AccountBoundJsBridge(this), "account");

        unboundLayout = (LinearLayout) findViewById(R.id.unbound_layout);
        refreshButton = (Button) findViewById(R.id.bind_button);
        // The retry button's listener gets this activity, so a retry can reach openUnbindPage
        // again.
        refreshButton.setOnClickListener(new RetryClickListener(this));
    }

    final void openUnbindPage() {
        String url = buildUnbindUrl();
        // The runnable gets the finished URL and runs on a fresh thread, keeping any network work
        // off the UI thread.
        new Thread(new AccountBoundRunnable(this, url)).start();
    }

    private String buildUnbindUrl() {
        String jumpKey = UserSessionManager.getInstance().getCurrentUser().getJumpKey();
        // Requires a current user. The jump key and referFrom are concatenated into the query as
        // they are, and the unbind page address is carried as the u1 parameter.
        return "http://jump.vendor.example/jump/?jump_key=" + jumpKey + "&u1=http://k.vendor.example/unbind_mobile/?channel=android&referfrom=" + referFrom;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bound);

        // Must come before openUnbindPage, because buildUnbindUrl reads referFrom.
        readIntentExtras();

        // Must come before the branch below, which uses webView and unboundLayout.
        initViews();

        if (isNetworkAvailable()) {
            openUnbindPage();
        } else { // 没有网络，显示错误提示
            webView.setVisibility(View.GONE);
            unboundLayout.setVisibility(View.VISIBLE);
        }
    }
}
