/*
 * Measures download bandwidth while on Wi-Fi, using a SpeedTestDownloader with five threads
 * against a fixed URL, and shows the result on a dial and in text. startSpeedTest checks Wi-Fi and
 * the external cache directory, switches to testing mode through setTesting, starts the downloader
 * with speedListener, and posts SpeedTestStopRunnable to uiHandler 15 seconds later. checkNetwork
 * picks among three outcomes: cancel a running test when Wi-Fi is gone, show a no-Wi-Fi error, or
 * show a ready hint. setTesting(false) renders speedBytes as bytes per second and as whole Mbit/s,
 * and toRotation maps the same value to a dial angle. Leaving by Back or the toolbar returns
 * result code 101 with an is_tested extra.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.vip.swjsq.log.IpInfoFetcher;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.speedtest.SpeedTestDownloader;
import com.cyvolio.vip.swjsq.speedtest.SpeedTestListener;
import com.cyvolio.vip.swjsq.speedtest.SpeedTestView;

import java.io.File;
import java.net.MalformedURLException;

public class SpeedTestActivity extends AbstractBarActivity {
	private static final String speedTestTag = SpeedTestActivity.class.getSimpleName();
	SpeedTestView speedView;
	TextView ipText;
	TextView regionText;
	private TextView speedText;
	private Button retestButton;

	SpeedTestDownloader downloader;

	private final String downloadUrl = "http://downloads.example/speedtest/sample_dl_7.9.34.4908.exe";
	/**
	 * Passed to the downloader as its thread count.
	 */
	private final int threadCount = 5;
	private boolean testing = false;
	long startTime = 0L;

	private boolean testResult = false;
	private final int stateIdle = 1;
	private final int stateConnecting = 2;
	private final int stateDownloading = 4;
	private final int stateFinished = 8;
	private final int stateFailed = 16;
	/**
	 * Read by showSpeedResult and formatSpeed as bytes per second.
	 */
	long speedBytes;
	long maxSpeed;
	Handler uiHandler = new SpeedTestHandler(this);
	private BroadcastReceiver networkReceiver;
	boolean finished;

	// Index of the last character before the trailing upper-case unit letters.
	private int findUnitIndex(String speed) {
		// The loop only steps back over chars strictly between 65 and 90. For "x 12.3MB", 'B' and
		// 'M' are skipped and the index of '3' is returned. It stops at index 0, and an empty
		// string gives -1.
		char[] chars = speed.toCharArray();

		int size = chars.length;
		int i = size - 1;
		while (i > 0 && (
				(chars[i] > 65) && (chars[i] < 90))) {
			i--;
		}
		return i;
	}

	private String formatSpeed(double speed) {
		// Bytes per second times 8 divided by 2^20 gives Mbit/s. Adding 1 before truncating shows
		// 1,310,720 B/s (10.0) as 11.
		double readable = 8.0D * speed / 1048576.0D;
		return this.getResources().getString(R.string.network_bandwidth) + 
				(int) (1.0D + readable) + 
				this.getResources().getString(R.string.bandwidth_unit);
	}

	// Maps the measured bandwidth in Mbit/s to the dial angle.
	float toRotation(double speed) {
		float rotation = 0.0F;
		// Uses the same +1 truncation as formatSpeed, so any non-negative speed gives at least 1.
		int readable = (int) (8.0D * speed / 1048576.0D + 1.0D);
		// Integer bands with their own slopes: 0–11 gives 12° per step, 12–19 gives 3°, then 2.4°,
		// 1.2° and 0.48°, capped at 240. Each product is truncated by integer division. For
		// example, 25 gives (5*24)/10 + 168 = 180.
		if (readable < 12) {
			rotation = readable * 144 / 12;
		} else if (readable < 20) {
			rotation = (readable - 12) * 24 / 8 + 144;
		} else if (readable < 30) {
			rotation = (readable - 20) * 24 / 10 + 168;
		} else if (readable < 50) {
			rotation = (readable - 30) * 24 / 20 + 192;
		} else if (readable < 100) {
			rotation = (readable - 50) * 24 / 50 + 216;
		} else if (readable >= 100) {
			rotation = 240.0F;
		}
		Utils.logDebugWithTag("XLSpeedUpActivity", "---bandwidth = " + readable + ", rotation = " + rotation);

		return rotation;
	}
	
	void setTesting(boolean testing) {
		// Acts only on a real change, so repeated calls with the same value do not reset the
		// button or redraw the result.
		if (testing != this.testing) {
			this.testing = testing;

			if (this.testing) {
				this.retestButton.setEnabled(false);
				this.retestButton.setText("正在测速中...");
				// Invisible rather than gone, so the text keeps its layout space during the test.
				this.speedText.setVisibility(View.INVISIBLE);
			} else {
				this.retestButton.setEnabled(true);
				this.retestButton.setText("重新测速");
				showSpeedResult();
			}
		}
	}
	
	private void registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		// This action string is the platform connectivity broadcast, so the receiver hears network
		// switches while the screen exists.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(this.networkReceiver, intentFilter);
	}
	
	private void initViews() {
		initTitle();
		this.speedView = ((SpeedTestView) findViewById(R.id.speed_view));
		this.retestButton = ((Button) findViewById(R.id.retest_button));
		this.ipText = ((TextView) findViewById(R.id.ip_text));
		this.regionText = ((TextView) findViewById(R.id.region_text));
		this.speedText = ((TextView) findViewById(R.id.test_speed_text));
		
		this.ipText.setText("您的IP地址为：正在获取中");
		this.regionText.setText("来自地区：正在获取中");
		// The dial pointer starts at -120 before any test.
		this.speedView.setPointerAngle(-120.0F);
	}
	
	private void setListeners() {
		this.retestButton.setOnClickListener(new StartTestClickListener(this));
	}
	
	private void initTitle() {
		this.setTitle(R.string.speed_test_title);
	}
	
	final void fetchLocation() {
		IpInfoFetcher.getInstance().addCallback(new IpLookupCallback(this));
	}

	final boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getActiveNetworkInfo() returns null when no network is active, which counts as not on
		// Wi-Fi.
		return connManager.getActiveNetworkInfo() != null 
				&& connManager.getActiveNetworkInfo().getTypeName().equals("WIFI");
	}
	
	private void showTestDone() {
		// Clears testing directly instead of through setTesting, so showSpeedResult is not run and
		// the retest button is restored by hand here.
		this.finished = true;
		this.speedText.setVisibility(View.VISIBLE);
		this.speedText.setTextColor(0xFFFF7F50); // color of "Done"
		this.speedText.setText(R.string.end_cause_no_wifi);
		this.retestButton.setEnabled(true);
		this.retestButton.setText("重新测速");
		
		this.testing = false;
	}

	private void showConnectError() {
		this.speedText.setVisibility(View.VISIBLE);
		this.speedText.setTextColor(Color.RED);
		this.speedText.setText(R.string.no_wifi);
		
		showFetchFailed();
	}
	
	private void showHint() {
		this.speedText.setVisibility(View.VISIBLE);
		this.speedText.setText(R.string.has_wifi);
	}
	
	private void showFetchFailed() {
		this.ipText.setText("获取失败");
		this.regionText.setText("获取失败");
	}
	
	final void checkNetwork() {
		// While a test runs, only the loss of Wi-Fi matters. When idle, the result text shows
		// either the no-Wi-Fi error or the ready hint.
		if (this.testing) {
			if (!isWifiConnected()){
				this.downloader.getTask().cancel();
				showTestDone();
				showFetchFailed();
			}
		} else if (!isWifiConnected()) {
			showConnectError();
		} else {
			showHint();
		}
	}
	
	private void showSpeedResult() {
		String speedStr = getResources().getString(R.string.average_speed) + 
				SpeedTestView.formatSize(this.speedBytes, 1);
		int unitIndex = findUnitIndex(speedStr);
		SpannableStringBuilder spanStr = new SpannableStringBuilder(speedStr + "/s");
		// Enlarges only the number: from the end of the average_speed label to the last char
		// before the unit letters found by findUnitIndex.
		spanStr.setSpan(
				new RelativeSizeSpan(1.5F), 
				this.getResources().getString(R.string.average_speed).length(), 
				unitIndex + 1, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String speedMbps = formatSpeed(this.speedBytes);
		SpannableStringBuilder nextLine = new SpannableStringBuilder("\n" + speedMbps);
		// The start skips the bandwidth label plus the leading newline, and the end stops before
		// the unit text. With a 4-char label, a 4-char unit and speedMbps "LLLL11UUUU", the span
		// covers indices 5–7, which is "11".
		nextLine.setSpan(
				new RelativeSizeSpan(1.5F), 
				this.getResources().getString(R.string.network_bandwidth).length() + 1, 
				"\n".length() + speedMbps.length() - this.getResources().getString(R.string.bandwidth_unit).length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spanStr.append(nextLine);
		this.speedText.setText(spanStr);
		this.speedText.setVisibility(View.VISIBLE);
	}
	
	private SpeedTestListener speedListener = new SpeedTestResultListener(this);

	final void startSpeedTest() {
		// Does nothing while a test is running, so repeated taps cannot start a second downloader.
		if (!testing) {
			if (isWifiConnected()) {
				// getExternalCacheDir() returns null when shared storage is unavailable; a toast
				// is shown then and no test starts.
				File outputFolder = getExternalCacheDir();
				
				if (outputFolder == null) {
					Toast.makeText(this, this.getResources().getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
				} else {
					this.finished = false;
					// Testing mode is entered before the downloader is built. If the URL throws,
					// downloader stays null and no stop task is posted.
					setTesting(true);
					
					try {
						this.downloader = new SpeedTestDownloader(downloadUrl, outputFolder, threadCount);
						this.downloader.setListener(speedListener);
						this.downloader.start();
					} catch (MalformedURLException e) {
						this.downloader = null;
						e.printStackTrace();
					}
					
					if (this.downloader != null) {
						// Bounds every test to 15 seconds, after which SpeedTestStopRunnable runs
						// on the UI thread.
						uiHandler.postDelayed(new SpeedTestStopRunnable(this), 15000L);
					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
			}
		}
	}

	final void finishWithResult() {
		Intent intent = new Intent();
		// is_tested carries whatever setTestResult last stored, and false if it was never called.
		intent.putExtra("is_tested", this.getTestResult());
		setResult(101, intent);
		finish();
	}

	public void setTestResult(boolean testResult) {
		this.testResult = testResult;
	}

	@Override
	protected void initToolbar() {
		this.toolbarLayout = ((LinearLayout) findViewById(R.id.template_toolbar));
		if (this.toolbarLayout != null) {
			// A tap anywhere on the toolbar ends the screen with result 101, as Back does.
			this.toolbarLayout.setOnClickListener(new FinishWithResultClickListener(this));
			TextView titleText = (TextView) this.toolbarLayout.findViewById(R.id.title_text);
			// Zero means no title or color was set, so the layout defaults are kept.
			if (this.titleResId != 0) {
				titleText.setText(this.titleResId);
			}
			if (this.toolbarColor != 0) {
				this.toolbarLayout.setBackgroundColor(this.toolbarColor);
			}
		}
	}

	public boolean getTestResult() {
		return testResult;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test);
		this.initViews();
		this.setListeners();
		// The receiver is registered before checkNetwork runs, so both the first check and later
		// changes update the text.
		registerNetworkReceiver();
		
		this.fetchLocation();
		this.checkNetwork();
	}

	public void onDestroy() {
		super.onDestroy();
		// A test still running stops with the screen, and its pending stop goes too.
		if (this.downloader != null) {
			// Cancels a test still running when the screen is destroyed.
			this.downloader.getTask().cancel();
		}
		// A null token removes every pending message and runnable on this handler, including the
		// 15-second stop.
		uiHandler.removeCallbacksAndMessages(null);
		
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is
			// printed and destruction continues.
			unregisterReceiver(this.networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result and finishes, then still passes the key to super.
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
