/*
 * Launch screen that decides which screen comes first. When the stored CONTROL_FIRST_MARK value is
 * 0, it writes 1 and opens GuideActivity with mark 0 instead. Otherwise it queues message 1 for
 * StartupHandler after one second and shows the version. It then opens BandwidthActivity at once
 * when logged in, or starts an auto-login with saved credentials. jumpToBandwidth is synchronized
 * and guarded by navigated, so several triggers open BandwidthActivity only once.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.log.Utils;

public class StartupActivity extends AbstractBarActivity {
	private Handler delayHandler = new StartupHandler(this);
	private int navigated = 0;

	protected synchronized void jumpToBandwidth() {
		// navigated becomes 1 after the first jump, so later calls from the handler or the login
		// callback are ignored.
		if (this.navigated != 1) {
			Utils.logDebugWithTag("StartupActivity", "----start BandwidthActivity");
			Intent intent = new Intent();
			intent.setClass(this, BandwidthActivity.class);
			startActivity(intent);
			this.navigated = 1;
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		long controlMark = Utils.getLongPref(this, "CONTROL_FIRST_MARK");
		if (controlMark == 0L) {
			Utils.putLongPref(this, "CONTROL_FIRST_MARK", 1L);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("mark", 0);
			intent.putExtras(bundle);
			intent.setClass(ApplicationSwjsq.getInstance(), GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Posted before the login checks. onDestroy removes it if the screen finishes first.
			this.delayHandler.sendEmptyMessageDelayed(1, 1000L);

			String versionStr = ApplicationSwjsq.getInstance().getVersionString();
			((TextView) findViewById(R.id.version_name)).setText("版本号：" + versionStr);

			if (UserSessionManager.getInstance().isLoggedIn()) {
				jumpToBandwidth();
			} else if (UserSessionManager.getInstance().hasSavedCredentials()) {
				UserSessionManager.getInstance().autoLogin(new StartupLoginCallback(this));
			}
		}
	}

	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.delayHandler.removeMessages(1);
	}
}
