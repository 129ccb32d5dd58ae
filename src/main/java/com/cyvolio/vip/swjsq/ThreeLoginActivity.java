/*
 * Shows a third-party login page in SwjsqWebView and extracts the resulting user and session ids.
 * onCreate must run buildLoginUrl before initWebView, because initWebView loads loginUrl. The URL
 * is the fixed prefix, the URL-encoded partner name from the three_login_name extra, and the fixed
 * suffix. ThreeLoginWebViewClient handles page navigation, and parseLoginResult reads ids out of a
 * query-style string. Back or a toolbar tap ends with result 102.
 */
package com.cyvolio.vip.swjsq;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.view.SwjsqWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ThreeLoginActivity extends AbstractBarActivity {
	private SwjsqWebView webView;
	private String loginUrlPrefix = "http://login.example/thirdlogin2/entrance.php?partner=";
	private String loginUrlSuffix = "&step=begin&cu=http%3A%2F%2Faccount.example%2Fclient_login.html%3Ft%3D60%26v%3D1.0%26p%3D100%26m%3D1";
	private String loginUrl;

	String userId = "";
	String sessionId = "";

	void parseLoginResult(String response) {
		// For "userid=42&sessionid=ab" this sets userId to "42" and sessionId to "ab". A later
		// part containing the same key overwrites an earlier one, since the match is a substring
		// test.
		String[] partsArray = response.split("&");

		for (String part : partsArray) {
			if (part.contains("userid")) {
				this.userId = part.split("=")[1];
			}
			if (part.contains("sessionid")) {
				this.sessionId = part.split("=")[1];
			}
		}
	}

	private void buildLoginUrl() {
		String typeName = getIntent().getStringExtra("three_login_name");
		this.loginUrl = (loginUrlPrefix + encodeQueryValue(typeName) + loginUrlSuffix);

	}

	private static String encodeQueryValue(String value) {
		try {
			// String.valueOf turns a missing extra into "null", which is then encoded. UTF-8 is
			// always supported, so the catch only wraps an impossible error.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void initWebView() {
		this.webView = (SwjsqWebView) findViewById(R.id.three_login_web_view);
		this.webView.loadUrl(loginUrl);
		this.webView.setWebViewClient(new ThreeLoginWebViewClient(this));
	}

	final void finishWithResult() {
		setResult(102);
		finish();
	}

	@Override
	protected void initToolbar() {
		setTitle(R.string.title_activity_three_login);
		this.toolbarLayout = ((LinearLayout) findViewById(R.id.template_toolbar));

		if (this.toolbarLayout != null) {
			// A tap anywhere on the toolbar finishes with result 102, the same as Back.
			this.toolbarLayout.setOnClickListener(new ThreeLoginCloseClickListener(this));
			TextView titleView = (TextView) this.toolbarLayout.findViewById(R.id.title_text);
			if (this.titleResId != 0) {
				titleView.setText(this.titleResId);
			}
			if (this.toolbarColor != 0) {
				this.toolbarLayout.setBackgroundColor(this.toolbarColor);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_three_login);

		buildLoginUrl();
		
		initWebView();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
