/*
 * Drives the bandwidth speed-up screen: the activity binds its views, registers itself as the
 * AccelerateManager callback and as a UserSessionManager listener, then asks for portal and
 * bandwidth data. Results come back through the onResult, onProgress and onCancel overloads. Each
 * one maps a result code to a BandwidthStatus and passes it to setBandwidthStatus, which records
 * the status and calls one show method. Those methods rewrite the shared views, above all
 * actionButton's text, enabled flag and click listener. The fields currentBandwidth, maxBandwidth,
 * bandwidthLabel and initFinished are shared with those views, and payReferFrom, set by
 * applyUpgradeStatus, is what openVipPage passes on.
 */
package com.cyvolio.vip.swjsq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.cyvolio.vip.swjsq.log.AppUtils;
import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;
import com.cyvolio.vip.swjsq.analytics.EventReporter;
import com.cyvolio.vip.swjsq.view.OnPanelFinishedListener;
import com.cyvolio.vip.swjsq.view.SpeedupPanelView;
import com.cyvolio.vip.swjsq.vippay.VipPageActivityNew;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives acceleration results as TaskListener, user changes as UserChangeListener and the
 * panel's init signal as OnPanelFinishedListener. All of these feed the same state views below.
 */
public class BandwidthActivity extends AbstractBarActivity 
												implements UserChangeListener, TaskListener, OnPanelFinishedListener {
	
	static final String TAG = BandwidthActivity.class.getSimpleName();
	
	/**
	 * Province name followed by carrier name, set only by the AccelerationStatus result when its
	 * data is present. Every view that shows "label + figure M" reads it as it stands.
	 */
	private String bandwidthLabel;
	/**
	 * Last status passed to setBandwidthStatus. onUserChanged and onActivityResult read it to
	 * decide whether the account-bound state may be lifted to the silent can-upgrade state.
	 */
	private BandwidthStatus bandwidthStatus;
	
	/**
	 * Posts the delayed notification runnables from applyTrialPhase on the thread that created the
	 * activity.
	 */
	Handler handler = new Handler();

	/**
	 * Downstream bandwidth divided by 1024 with integer division. It falls back to 2 when the
	 * reported downstream is 0, so 20480 gives 20 and 0 gives 2.
	 */
	int currentBandwidth;
	/**
	 * Maximum downstream divided by 1024, with a fallback of 20 when the reported value is 0.
	 */
	int maxBandwidth;
	
	/**
	 * Shared application request queue, handed to the CircleImageLoader built in onCreate.
	 */
	private com.android.volley.RequestQueue requestQueue = ApplicationSwjsq.getInstance()
			.getRequestQueue();
	/**
	 * Referral code handed to the VIP page. applyUpgradeStatus overwrites it for each phase, and
	 * this starting value equals the one notVipPrepareUpgrade picks for a logged-out user.
	 */
	private String payReferFrom = "swjs_android_kt_tria_001";
	
	/**
	 * Each listener is created once per activity with a reference to it. The state methods swap
	 * them onto actionButton, detailText or tipText instead of building new ones.
	 */
	private View.OnClickListener upgradeClickListener = new BandwidthUpgradeClickListener(
			BandwidthActivity.this);
	private View.OnClickListener trialClickListener = new BandwidthTrialClickListener(
			BandwidthActivity.this);
	private View.OnClickListener disconnectClickListener = new BandwidthDisconnectClickListener(
			BandwidthActivity.this);
	private View.OnClickListener startClickListener = new BandwidthStartClickListener(
			BandwidthActivity.this);
	private View.OnClickListener stopClickListener = new BandwidthStopClickListener(
			this);
	private View.OnClickListener speedTestClickListener = new BandwidthSpeedTestClickListener(
			BandwidthActivity.this);
	private CountdownListener countdownListener = new BandwidthTryListener(
			BandwidthActivity.this);
	private View.OnClickListener settingsClickListener = new SettingsIntentClickListener(
			BandwidthActivity.this);
	
	boolean portalRequeryNeeded = true;
	
	/**
	 * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver networkReceiver = new BandwidthNetworkReceiver(
			this);
	private com.android.volley.Response.Listener<android.graphics.Bitmap> imageCallback = new BandwidthImageCallback(this);
	private View.OnClickListener userInfoClickListener = new UserInfoEntryClickListener(
			BandwidthActivity.this);
	
	/**
	 * Many state methods each rewrite only part of this button: text, enabled flag or click
	 * listener. Whatever a method does not touch is carried over from the previous state.
	 */
	Button actionButton;
	private TextView messageText;
	private TextView logView;
	private TextView tipText;
	
	TextView detailText;
	ImageView backImage;
	TextView titleText;
	TextView subtitleText;
	ImageView arrowImage;
	
	TextView vipBadgeText;
	ImageView vipIcon;
	
	private TextView bandwidthInfoText;
	private SpeedupPanelView speedupPanel;
	private boolean panelState;
	
	CircleImageLoader imageLoader;

	private RelativeLayout tipLayout;
	private TextView currentLabel;
	private TextView maxBandwidthText;
	private ImageView loadingImage;
	
	/**
	 * Stays false until the speedup panel reports onFinished. Several views show the
	 * getting_info_error placeholder while it is false.
	 */
	private boolean initFinished;
	
	private int updateChecksLeft = 1;
	
	/**
	 * updateChecksLeft starts at 1 and drops on every call, so only the first call (normally the
	 * first onResume) runs the Umeng update check. Every later resume finds it below zero and skips
	 * the check.
	 */
	public void checkUpdate() {
		updateChecksLeft--;
		if (updateChecksLeft >= 0) {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent
				.setUpdateListener(new UpdateCheckListener(BandwidthActivity.this));
		UmengUpdateAgent.update(this);
		}
	}

	/**
	 * Gives countdownListener to the keep-alive client, so its callbacks reach this activity. The
	 * button then becomes the speed-test entry, and the detail text turns into the disconnect
	 * link.
	 */
	private void showTryUpgraded() {
		KeepAliveServiceClient.getInstance().invokeWith(4, 0L, countdownListener);
		// Both figures are multiplied by 1024 before formatting. With current 4 and max 20 the
		// call formats 4096 and 20480.
		String msg = "当前带宽已由" + Utils.formatSize(currentBandwidth*1024)
				+ "提升到" + Utils.formatSize(maxBandwidth*1024);
		messageText.setText(msg);
		actionButton.setEnabled(true);
		actionButton.setText(R.string.start_speed_test);
		actionButton.setOnClickListener(speedTestClickListener);
		bandwidthInfoText.setText(bandwidthLabel + " " + maxBandwidth + "M");
		detailText.setVisibility(View.VISIBLE);
		detailText.setOnClickListener(disconnectClickListener);
	}

	/**
	 * Turns the button into the stop control and schedules the normalBegin notification 60 seconds
	 * later through applyTrialPhase.
	 */
	private void showNormalUpgraded() {
		actionButton.setText(R.string.switcher_off_text);
		actionButton.setOnClickListener(stopClickListener);
		String msg = "当前带宽已由" + Utils.formatSize(currentBandwidth*1024)
				+ "提升到" + Utils.formatSize(maxBandwidth*1024);
		messageText.setText(msg);
		showToast(R.string.speedup_success);
		actionButton.setEnabled(true);
		bandwidthInfoText.setText(bandwidthLabel + " " + maxBandwidth + "M");
		applyTrialPhase(TrialPhase.normalBegin);
		detailText.setVisibility(View.GONE);
	}

	/**
	 * Disables the button without changing its listener, so it stays inert until another state
	 * enables it.
	 */
	private void showAlreadyUpgraded() {
		messageText.setText(R.string.already_upgrade);
		actionButton.setText(R.string.already_upgrade_button);
		actionButton.setEnabled(false);
		bandwidthInfoText.setText(bandwidthLabel + " " + maxBandwidth + "M");
		detailText.setVisibility(View.GONE);
		
	}

	/**
	 * Before the panel finishes, bandwidth figures may not be loaded yet, so the placeholder
	 * getting_info_error is shown instead.
	 */
	private void showCanNotUpgrade() {
		currentLabel.setVisibility(View.INVISIBLE);
		maxBandwidthText.setVisibility(View.INVISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		messageText.setText(R.string.cannot_upgrade);
		recoverHint();
		// canUseService users see switcher_try_on_text and others see switcher_on_text. Most of
		// the failure views below repeat this same choice.
		if (UserSessionManager.getInstance().canUseService()) {
			actionButton.setText(R.string.switcher_try_on_text);
		} else {
			actionButton.setText(R.string.switcher_on_text);
		}
		actionButton.setEnabled(false);
		if(!initFinished){
			bandwidthInfoText.setText(R.string.getting_info_error);
		}else{
			// Once the panel is ready, the label and current figure are shown even though
			// upgrading is blocked.
			bandwidthInfoText.setText(bandwidthLabel + " " + currentBandwidth + "M");
		}
		detailText.setVisibility(View.GONE);
	}

	/**
	 * Changes only the message and the VIP entry. The button text, enabled flag and listener are
	 * left from earlier calls such as onFinished or showTryReady.
	 */
	private void showCanUpgrade() {
		String msg = "提速后带宽可由" + Utils.formatSize(currentBandwidth*1024)
				+ "提升到" + Utils.formatSize(maxBandwidth*1024);
		messageText.setText(msg);
		updateVipEntry();
		detailText.setVisibility(View.GONE);
	}

	/**
	 * Unlike showCanUpgrade, this also enables the button and sets the manager's canUpgrade flag,
	 * which startUpgrade, startTrial, showTryReady and onUserChanged all check. It is reached when
	 * the account-bound state is lifted.
	 */
	private void showCanUpgradeSilent() {
		actionButton.setEnabled(true);
		if (UserSessionManager.getInstance().canUseService()) {
			actionButton.setText(R.string.switcher_try_on_text);
		} else {
			actionButton.setText(R.string.switcher_on_text);
		}
		
		String msg = "提速后带宽可由" + Utils.formatSize(currentBandwidth*1024)
				+ "提升到" + Utils.formatSize(maxBandwidth*1024);
		messageText.setText(msg);
		updateVipEntry();
		detailText.setVisibility(View.GONE);
		AccelerateManager.getInstance().setCanUpgrade(true);
	}

	private void showCanNotUpgradeBySubAccount() {
		actionButton.setEnabled(false);
		if (UserSessionManager.getInstance().canUseService()) {
			actionButton.setText(R.string.switcher_try_on_text);
		} else {
			actionButton.setText(R.string.switcher_on_text);
		}
		loadingImage.setVisibility(View.VISIBLE);
		maxBandwidthText.setVisibility(View.INVISIBLE);
		currentLabel.setVisibility(View.INVISIBLE);
		recoverHint();
		
		String msg = getResources().getString(R.string.cannot_upgrade_subaccount);

		messageText.setText(msg);
		// After init the bandwidth line keeps whatever it showed last, unlike showCanNotUpgrade,
		// which rewrites it with the current figure.
		if (!initFinished) {
			bandwidthInfoText.setText(R.string.getting_info_error);
		}
		detailText.setVisibility(View.GONE);
	}

	/**
	 * The figures stay visible here. The tip links to the unbind flow, and the button always reads
	 * switcher_on_text whatever canUseService returns.
	 */
	private void showCanNotUpgradeByAccountBound() {
		loadingImage.setVisibility(View.INVISIBLE);
		maxBandwidthText.setVisibility(View.VISIBLE);
		currentLabel.setVisibility(View.VISIBLE);
		
		actionButton.setText(R.string.switcher_on_text);
		actionButton.setEnabled(false);
		showAccountBoundTip();

		String msg = getResources().getString(R.string.cannot_upgrade_account_bound);

		messageText.setText(msg);
		detailText.setVisibility(View.GONE);
	}

	/**
	 * Always shows the placeholder line, even after init, because the portal step failed before
	 * any figures could be trusted.
	 */
	private void showPortalFailed() {
		loadingImage.setVisibility(View.VISIBLE);
		maxBandwidthText.setVisibility(View.INVISIBLE);
		currentLabel.setVisibility(View.INVISIBLE);
		actionButton.setEnabled(false);
		if (UserSessionManager.getInstance().canUseService()) {
			actionButton.setText(R.string.switcher_try_on_text);
		} else {
			actionButton.setText(R.string.switcher_on_text);
		}
		recoverHint();
		String msg = getResources().getString(R.string.cannot_upgrade);
		messageText.setText(msg);
		bandwidthInfoText.setText(R.string.getting_info_error);
		detailText.setVisibility(View.GONE);
	}

	/**
	 * The only failure view that enables the button. It attaches startClickListener so that a tap
	 * retries the bandwidth query.
	 */
	private void showServerBusy() {
		loadingImage.setVisibility(View.VISIBLE);
		maxBandwidthText.setVisibility(View.INVISIBLE);
		currentLabel.setVisibility(View.INVISIBLE);
		actionButton.setText(R.string.get_bandinfo_again);
		actionButton.setOnClickListener(startClickListener);
		actionButton.setEnabled(true);
		messageText.setText(R.string.server_busy);
		recoverHint();
		if (!initFinished) {
			bandwidthInfoText.setText(R.string.getting_info_error);
		}
		detailText.setVisibility(View.GONE);
	}

	
	/**
	 * Builds a new formatter on each call. The result is used only to timestamp the lines appended
	 * to logView.
	 */
	@SuppressLint("SimpleDateFormat")
	private String currentTimeString() {
		String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(new Date());
	}
	
	private void showToast(int resId) {
		Toast.makeText(this, this.getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	// Picks the reminder notification for the number of days left until the membership expires.
	private void showExpiryReminder(long leftDays) {
		long notificationId = -1;
		String um = null;
		if (leftDays >= 7 && leftDays <= 10) { // 10, 9, 8, 7
			notificationId = 10;
			um = "swjs_android_xf_tip001";
		}
		if (leftDays >= 4 && leftDays <= 6) { // 6, 5, 4
			notificationId = 6;
			um = "swjs_android_xf_tip002";
		}
		if (leftDays >= 1 && leftDays <= 3) { // 3, 2, 1
			notificationId = 3;
			um = "swjs_android_xf_tip003";
		}
		if (leftDays == 0) { // 0
			notificationId = 0;
			um = "swjs_android_xf_tip004";
		}
		if (leftDays >= -7 && leftDays <= -1) { // -7, -6,-5,-4,-3,-2,-1
			notificationId = -1;
			um = "swjs_android_xf_tip005";
		}
		// The ranges do not overlap, so at most one branch sets um. Values outside -7 to 10, such
		// as 11 or -8, leave um null and show nothing.
		if (um != null) {
			NotificationHelper.getInstance(this).showExpiryNotification(
					notificationId, um);
		}
	}

	/**
	 * Builds the update dialog from the Umeng response. The negative button does nothing, and the
	 * positive one hands updateInfo to the confirm listener.
	 */
	void showUpgradeDialog(UpdateResponse updateInfo) {
		SpannableString positive = new SpannableString("立即升级");
		// The span colours the whole positive label.
		positive.setSpan(new ForegroundColorSpan(ViewUtil.getColor(R.color.dialog_positive)),
				0, positive.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		try {
		new AlertDialog.Builder(this)
				.setTitle("升级提示")
				.setMessage(updateInfo.updateLog)
				.setNegativeButton("下次再说",
						new BandwidthNoopDialogListener(this))
				.setPositiveButton(positive,
						new BandwidthUpdateConfirmListener(
								this, updateInfo)).create().show();
		} catch (Exception e) {
			// Any exception while building or showing the dialog is logged, and the dialog is
			// skipped.
			Utils.logException(e);
		}
	}

	/**
	 * Records the status and then draws it. initialized only records and touches no view, and
	 * errorCode is used only by the three error views. For every listed case the stored status
	 * equals the argument; anything else leaves both the field and the views unchanged.
	 */
	private void setBandwidthStatus(BandwidthStatus status, int errorCode) {
		switch (status) {
		case initialized:
			bandwidthStatus = BandwidthStatus.initialized;
			break;
		case bandwidthCanUpgrade:
			bandwidthStatus = BandwidthStatus.bandwidthCanUpgrade;
			showCanUpgrade();
			break;
		case bandwidthCanUpgradeSilent:
			bandwidthStatus = BandwidthStatus.bandwidthCanUpgradeSilent;
			showCanUpgradeSilent();
			break;
		case bandwidthCanNotUpgrade:
			bandwidthStatus = BandwidthStatus.bandwidthCanNotUpgrade;
			showCanNotUpgrade();
			break;
		case bandwidthAlreadyUpgrade:
			bandwidthStatus = BandwidthStatus.bandwidthAlreadyUpgrade;
			showAlreadyUpgraded();
			break;
		case bandwidthServerBusy:
			bandwidthStatus = BandwidthStatus.bandwidthServerBusy;
			showServerBusy();
			break;
		case bandwidthNormalUpgraded:
			bandwidthStatus = BandwidthStatus.bandwidthNormalUpgraded;
			showNormalUpgraded();		
			break;
		case bandwidthTryUpgraded:
			bandwidthStatus = BandwidthStatus.bandwidthTryUpgraded;	
			showTryUpgraded();
			break;
		case bandwidthRecover:
			bandwidthStatus = BandwidthStatus.bandwidthRecover;
			showRecovered();
			break;
		case bandwidthUpgradeFail:
			bandwidthStatus = BandwidthStatus.bandwidthUpgradeFail;
			showUpgradeFail(errorCode);
			break;
		case bandwidthGetTryInfoFail:
			bandwidthStatus = BandwidthStatus.bandwidthGetTryInfoFail;
			showGetTryInfoError(errorCode);
			break;
		case bandwidthKeepAliveFail:
			bandwidthStatus = BandwidthStatus.bandwidthKeepAliveFail;
			showKeepAliveError(errorCode);
			break;

		case portalFailed:
			bandwidthStatus = BandwidthStatus.portalFailed;
			showPortalFailed();
			break;
		case bandwidthHasNoTry:
			bandwidthStatus = BandwidthStatus.bandwidthHasNoTry;
			showNoTry();
			break;
		case bandwidthCanNotUpgradeBySubAccount:
			bandwidthStatus = BandwidthStatus.bandwidthCanNotUpgradeBySubAccount;
			showCanNotUpgradeBySubAccount();
			break;
		case bandwidthCanNotUpgradeByAccountBound:
			bandwidthStatus = BandwidthStatus.bandwidthCanNotUpgradeByAccountBound;
			showCanNotUpgradeByAccountBound();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets only payReferFrom and changes no view. The user is read only while logged in, so a
	 * logged-out session takes the else branches. For the three trial phases the suffix 001, 002
	 * or 003 marks the phase. Example: a VIP of type 5 who is also isOtherAccount gets xf_zs_001
	 * under tryUpgraded.
	 */
	void applyUpgradeStatus(UpgradeStatus status) {
		MemberInfo userInfo = null;
		if (UserSessionManager.getInstance().isLoggedIn()) {
			userInfo = UserSessionManager.getInstance().getCurrentUser();
		}

		switch (status) {
		case notVipPrepareUpgrade:
			if (userInfo != null) {
				if (userInfo.isVip()) {
					payReferFrom = "swjs_android_kt_tria_001";
					// In the unexpired branches the vip type 5 check runs after the isOtherAccount
					// check, so type 5 overrides the kn code. In normalCanUpgrade the order is
					// reversed and isOtherAccount wins.
					if (userInfo.isOtherAccount()) {
						payReferFrom = "swjs_android_xf_kn_001";
					}
					if (userInfo.getVipType() == 5) {
						payReferFrom = "swjs_android_xf_zs_001"; 
					}
				} else {
					// An expired member of type 3 or 4 gets the baijin code and any other type
					// gets nor, each with the phase's suffix.
					if ((userInfo.getVipType() == 3) || (userInfo.getVipType() == 4)) {
						payReferFrom = "swjs_android_sj_baijin_001";
					} else {
						payReferFrom = "swjs_android_sj_nor_001";
					}
				}
			} else {
				payReferFrom = "swjs_android_kt_tria_001";
			}
			break;

		case tryUpgraded:
			if (userInfo != null) {
				if (userInfo.isVip()) {
					payReferFrom = "swjs_android_kt_tria_002";
					if (userInfo.isOtherAccount()) {
						payReferFrom = "swjs_android_xf_kn_001";
					}
					if (userInfo.getVipType() == 5) {
						payReferFrom = "swjs_android_xf_zs_001"; 
					}
				} else {
					if ((userInfo.getVipType() == 3) || (userInfo.getVipType() == 4)) {
						payReferFrom = "swjs_android_sj_baijin_002";
					} else {
						payReferFrom = "swjs_android_sj_nor_002";
					}
				}
			} else {
				payReferFrom = "swjs_android_kt_tria_002";
			}
			break;

		case notVipUpgradeEnd: {
			if (userInfo != null) {
				if (userInfo.isVip()) {
					payReferFrom = "swjs_android_kt_tria_003";
					if (userInfo.isOtherAccount()) {
						payReferFrom = "swjs_android_xf_kn_001";
					}
					if (userInfo.getVipType() == 5) {
						payReferFrom = "swjs_android_xf_zs_001"; 
					}
				} else {
					if ((userInfo.getVipType() == 3) || (userInfo.getVipType() == 4)) {
						payReferFrom = "swjs_android_sj_baijin_003";
					} else {
						payReferFrom = "swjs_android_sj_nor_003";
					}
				}
			} else {
				payReferFrom = "swjs_android_kt_tria_003";
			}
			break;
		}
		// Unlike the other phases, this one ignores isVip. It branches on isOtherAccount first,
		// then on vip type: 0 gives tria, 3 or 4 gives baijin, 5 gives zs, and anything else gives
		// nor.
		case normalCanUpgrade:
			if (userInfo != null) {
				if (userInfo.isOtherAccount()) {
					payReferFrom = "swjs_android_xf_kn_001";
				} else if (userInfo.getVipType() == 0) {
					payReferFrom = "swjs_android_kt_tria_001";
				} else {
					if ((userInfo.getVipType() == 3) || (userInfo.getVipType() == 4)) {
						payReferFrom = "swjs_android_sj_baijin_001";
					} else if (userInfo.getVipType() == 5) {
						payReferFrom = "swjs_android_xf_zs_001"; 
					} else {
						payReferFrom = "swjs_android_sj_nor_001"; 
					}
				}
			} else {
				payReferFrom = "swjs_android_kt_tria_001";
				}
			break;
		}
	}

	/**
	 * Only tryBegin acts at once, and only when the app is in the background. The other phases
	 * post a runnable 60000 ms (60 s) later on handler.
	 */
	void applyTrialPhase(TrialPhase status) {
		switch (status) {
		case tryBegin: {
			if (AppUtils.isAppInBackground(this)) {
				NotificationHelper.getInstance(this).showUpgradeNotification(
						maxBandwidth, true);
			}
			break;
		}

		case tryEnd: {
			handler.postDelayed(new TryEndNotificationRunnable(this), 60000L);
			break;
		}
		case normalBegin: {
			handler.postDelayed(new NormalBeginNotificationRunnable(this), 60000L);
			break;
		}
		case normalEnd: {
			handler.postDelayed(new NormalEndNotificationRunnable(this), 60000L);
			break;
		}
		}
	}

	/**
	 * 708 disables the button. 704 and 513 update the message and re-enable the button only for a
	 * canUseService (trial-path) user. Other codes only hide the detail text. The click listener is never changed here.
	 */
	private void showKeepAliveError(int errorCode) {
		if (errorCode == 708) {
			loadingImage.setVisibility(View.VISIBLE);
			maxBandwidthText.setVisibility(View.INVISIBLE);
			currentLabel.setVisibility(View.INVISIBLE);
			if (UserSessionManager.getInstance().canUseService()) {
				actionButton.setText(R.string.switcher_try_on_text);
			} else {
				actionButton.setText(R.string.switcher_on_text);
			}
			actionButton.setEnabled(false);
			messageText.setText(getResources().getString(R.string.cannot_upgrade_other_login));
			bandwidthInfoText.setText(bandwidthLabel + " " + currentBandwidth + "M");
		} else if (errorCode == 704 || errorCode == 513) {
			if (UserSessionManager.getInstance().canUseService()) {
			String msg = "当前带宽已由" + Utils.formatSize(maxBandwidth*1024)
					+ "回落至" + Utils.formatSize(currentBandwidth*1024);
			messageText.setText(msg);
			actionButton.setText(R.string.switcher_try_on_text);
			actionButton.setEnabled(true);
			}
			// The bandwidth line is rewritten for 704 and 513 whatever canUseService returns; only
			// the message and button depend on it.
			bandwidthInfoText.setText(bandwidthLabel + " " + currentBandwidth + "M");
		}
		detailText.setVisibility(View.GONE);
	}

	/**
	 * The click is reported before any check, so blocked attempts are counted too. The upgrade
	 * runs only when the network type is 5 and the manager allows upgrading. Its result comes back
	 * through onResult with a BandwidthResult.
	 */
	void startUpgrade(String reason) {
		EventReporter.reportSpeedupClick(BandwidthActivity.this);
		if (Utils.getNetworkType(BandwidthActivity.this) != 5) {
			showToast(R.string.no_wifi_network);
		} else if (!AccelerateManager.getInstance().getCanUpgrade()) {
			showToast(R.string.cannot_upgrade);
		} else {
			actionButton.setText(R.string.switcher_upgrading_text);
			actionButton.setEnabled(false);
			AccelerateManager.getInstance().upgrade(reason);
		}
	}

	private void showGetTryInfoError(int errorCode) {
		int resultId;
		// Only 711 and unlisted codes re-enable the button. For 718, 717, 715 and 508 it keeps its
		// previous state, which startTrial left disabled.
		if (errorCode == 711) {
			actionButton.setEnabled(true);
			resultId = R.string.server_busy;
		} else if (errorCode == 718) {
			resultId = R.string.cannot_upgrade_account_abnormal;
		} else if (errorCode == 717) {
			resultId = R.string.cannot_upgrade_other_login;
		} else if (errorCode == 715) {
			resultId = R.string.cannot_upgrade_check_abnormal;
		} else if (errorCode == 508) {
			resultId = R.string.warnhavenotry;
			actionButton.setText(R.string.switcher_try_on_text);
			applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
		} else {
			actionButton.setEnabled(true);
			resultId = R.string.cannot_upgrade_failed;
		}
		messageText.setText(resultId);
		// Runs for every code, so each branch ends with switcher_try_on_text whatever it set
		// before.
		actionButton.setText(R.string.switcher_try_on_text);
		detailText.setVisibility(View.GONE);
	}

	/**
	 * The default tip is home_page_vip_guide_buy. isOtherAccount gives
	 * home_page_vip_guide_renew_kuainiao. Types 2 to 4 switch to home_page_vip_guide_upgrade only
	 * when expired. Type 5 and above gives home_page_vip_guide_renew. Types below 2 keep the
	 * default.
	 */
	private void showMemberTip(MemberInfo user) {
		int tipResId = R.string.home_page_vip_guide_buy;
		tipText.setVisibility(View.VISIBLE);
		if (user.isOtherAccount()) {
			tipResId = R.string.home_page_vip_guide_renew_kuainiao;
		} else if (user.getVipType() >= 2) {
			if (user.getVipType() == 2 || user.getVipType() == 3
					|| user.getVipType() == 4) {
				if (!user.isVip()) {
					tipResId = R.string.home_page_vip_guide_upgrade;
				}
			} else {
				tipResId = R.string.home_page_vip_guide_renew;
			}
		}
		tipText.setText(Html.fromHtml(getResources().getString(
				tipResId)));
		tipText.setOnClickListener(new BandwidthMemberTipClickListener(
				this));
	}

	/**
	 * A sub-account (flag 1) returns with no toast or state change. Otherwise the trial info is
	 * requested, and its reply arrives in onResult with a SpeedInfo.
	 */
	void startTrial(String reason) {
		MemberInfo userInfo = UserSessionManager.getInstance().getCurrentUser();
		if (userInfo != null && userInfo.getSubAccountFlag() == 1) {
			return;
		}
		if (Utils.getNetworkType(BandwidthActivity.this) != 5) {
			showToast(R.string.no_wifi_network);
		} else if (!AccelerateManager.getInstance().getCanUpgrade()) {
			showToast(R.string.cannot_upgrade);
		} else {
			actionButton.setText(R.string.switcher_upgrading_text);
			actionButton.setEnabled(false);
		
			AccelerateManager.getInstance().queryTryInfo();
			applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
		}
	}

	/**
	 * Parses the date as midnight of that day and divides the difference by 86,400,000 ms,
	 * truncating toward zero. Example: 36 hours before midnight gives 129,600,000 / 86,400,000 =
	 * 1, and 12 hours after gives -0.5, which truncates to 0. An unparsable date leaves leftTime
	 * at 0, so 0 is returned.
	 */
	private long daysUntil(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		java.util.Date dt = new Date(System.currentTimeMillis());
		long leftTime = 0;
		try {
			leftTime = format.parse(date).getTime() - dt.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long leftDays = leftTime / 24 / 60 / 60 / 1000;
		return leftDays;
	}

	/**
	 * Disables the button first. Only 711 and unlisted codes enable it again, so every other
	 * listed code leaves it disabled.
	 */
	private void showUpgradeFail(int errcode) {
		actionButton.setEnabled(false);
		int resId;
		if (errcode == 518) {
			resId = R.string.cannot_upgrade_invalid;
		} else if (errcode == 718) {
			resId = R.string.cannot_upgrade_account_abnormal;
		} else if (errcode == 717) {
			resId = R.string.cannot_upgrade_other_login;
		} else if (errcode == 715) {
			resId = R.string.cannot_upgrade_check_abnormal;
		} else if (errcode == 520) {
			resId = R.string.cannot_upgrade;
		} else if (errcode == 720) {
			resId = R.string.cannot_upgrade_account_used;
		} else if (errcode == 711) {
			resId = R.string.server_busy;
			actionButton.setEnabled(true);
		} else if (errcode == 508) {
			resId = R.string.warnhavenotry;
			applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
		} else {
			actionButton.setEnabled(true);
			resId = R.string.cannot_upgrade_failed;
		}
		messageText.setText(resId);
		// The button text is chosen by canUseService, not by the error code.
		if(UserSessionManager.getInstance().canUseService()){
		actionButton.setText(R.string.switcher_try_on_text);
		}else{
		actionButton.setText(R.string.switcher_on_text);
		}
		detailText.setVisibility(View.GONE);
	}

	/**
	 * Grey for an expired membership, orange for an active one. updateVipView calls this after
	 * picking the badge background.
	 */
	private void updateVipBadgeColor(MemberInfo userInfo) {
		if (!userInfo.isVip()) {
			vipBadgeText.setTextColor(getResources().getColor(R.color.expired_grey));
		} else {
			vipBadgeText.setTextColor(getResources().getColor(R.color.accent_orange));
		}
	}

	/**
	 * The checks run in order and the first substring that matches wins. A value containing both
	 * "xl7" and "shoulei" yields the 飞云7快鸟 name, and "swjsq_android" yields 快鸟Android. For shoulei
	 * and swjsq, "android" is tested before "ios".
	 */
	private String clientTypeName(String type) {
		Log.i("kuainiao_hand", "clientType:" + type);
		if (type.contains("xlnetacc")) {
			return "PC快鸟";
		} else if (type.contains("xl7")){
			return "飞云7快鸟";
		}else if (type.contains("xljs")){
			return "飞云极速版快鸟";
		}else if (type.contains("xlvip")){
			return "飞云尊享版快鸟";
		}
		else if (type.contains("xmp")){
				return "飞云影音快鸟";
		} else if (type.contains("shoulei")) {
			if (type.contains("android")) {
				return "飞云Android";
			} else if (type.contains("ios")) {
				return "飞云iOS";
			} else {
				return "手机飞云";
			}
		} else if (type.contains("swjsq")) {
			if (type.contains("android")) {
				return "快鸟Android";
			} else if (type.contains("ios")) {
				return "快鸟iOS";
			} else {
				return "手机快鸟";
			}
		} else if (type.contains("router")) {
			return "小米路由快鸟";
		} else if (type.contains("guanwang")) {
			return "快鸟官网";
		} else {
			return "其他客户端";
		}
	}

	/**
	 * 暂停加速
	 */
	final void recoverBandwidth() {
		// The button stays disabled until onCancel delivers the recover result and redraws the
		// view.
		actionButton.setText(R.string.switcher_recovering_text);
		actionButton.setEnabled(false);

		MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
		// The keep-alive client is invoked only for a logged-in user whose canUpgrade is true.
		// Everyone goes on to the manager's recover call.
		if (user != null && user.canUpgrade()) {
			KeepAliveServiceClient.getInstance().invokeWith(4, 0L,
					null);
		}
		AccelerateManager.getInstance().recover();
	}

	/**
	 * Must run before any show method, since those write to these fields. It also wires the back
	 * image, tip layout and panel listeners and makes logView scrollable.
	 */
	private void bindViews() {
		actionButton = (Button) findViewById(R.id.button_upgrade);
		messageText = (TextView) findViewById(R.id.text_message);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(userInfoClickListener);

		tipText = (TextView) findViewById(R.id.text_tip);
		maxBandwidthText = (TextView) findViewById(R.id.text_max_bandwidth);
		titleText = (TextView) findViewById(R.id.title);
		
		bandwidthInfoText = (TextView) findViewById(R.id.text_bandwidth_info);
		vipIcon = (ImageView) findViewById(R.id.vip_icon);
		vipBadgeText = (TextView) findViewById(R.id.vip_badge);
		subtitleText = (TextView) findViewById(R.id.subtitle);
		arrowImage = (ImageView) findViewById(R.id.user_info_arrow);
		speedupPanel = (SpeedupPanelView) findViewById(R.id.speedup_panel);
		speedupPanel.setOnPanelFinishedListener(this);

		currentLabel = (TextView) findViewById(R.id.text_current_bandwidth);
		loadingImage = (ImageView) findViewById(R.id.image_loading);
		tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		tipLayout.setOnClickListener(new BandwidthTipLayoutClickListener(this));
		detailText = (TextView) findViewById(R.id.hint_details);
		logView = (TextView) findViewById(R.id.log);
		logView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * Request code 100 is the one onActivityResult checks for the speed-test reply.
	 */
	final void openSpeedTest() {
		Intent intent = new Intent();
		intent.setClass(BandwidthActivity.this, SpeedTestActivity.class);
		startActivityForResult(intent, 100);
	}

	final void openLogin() {
		Intent intent = new Intent();
		intent.setClass(BandwidthActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends whichever referral code the last applyUpgradeStatus call left in payReferFrom.
	 */
	final void openVipPage() {
		Intent intent = new Intent();
		intent.putExtra("payReferFrom", payReferFrom);
		intent.setClass(BandwidthActivity.this, VipPageActivityNew.class);
		Log.d("ABB", payReferFrom);
		startActivity(intent);
	}

	private void registerNetworkReceiver() {
		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkIntentFilter);
	}
	
	/**
	 * Does nothing unless the network type is 5. A logged-out user gets the buy tip and the
	 * notVipPrepareUpgrade code, and a logged-in user gets the tip from showMemberTip.
	 */
	private void updateVipEntry() {
		if (Utils.getNetworkType(this) == 5) {
			MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
			if (!UserSessionManager.getInstance().isLoggedIn()) {
				applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
				tipText.setText(Html
						.fromHtml(getResources().getString(
								R.string.home_page_vip_guide_buy)));
				tipText.setOnClickListener(new BandwidthLoggedOutTipClickListener(
						this));
			} else {
				showMemberTip(user);
			}
		}
	}

	// Outside Wi-Fi the tip tells which network is in use and links to the settings.
	final void refreshInitialState() {
		int networkType = Utils.getNetworkType(this);
		if (networkType == 5) {
			refreshUserInfoIfNeeded();
			updateVipEntry();
		} else {
			// Types 0 and -1 get a message without a number. Other types put the number into the
			// text, so type 4 reads "…4G网络,请" before the action. The colour span covers only the
			// action part.
			if (networkType != 0 && networkType != -1) {
				String prefix = getResources().getString(R.string.networktype) + networkType + "G网络,请";
				String action = getResources().getString(R.string.switchToWifi);
				SpannableStringBuilder builder = new SpannableStringBuilder(prefix + action);
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_orange)), prefix.length(),
						prefix.length() + action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tipText.setText(builder);
			} else {
				String prefix = getResources().getString(R.string.ConnectWIFI);
				String action = getResources().getString(R.string.switchToWifi);
				SpannableStringBuilder builder = new SpannableStringBuilder(prefix + action);
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_orange)), prefix.length(),
						prefix.length() + action.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tipText.setText(builder);
			}
			currentLabel.setVisibility(View.INVISIBLE);
			maxBandwidthText.setVisibility(View.INVISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			messageText.setText(R.string.cannot_upgrade);
			if (UserSessionManager.getInstance().canUseService()) {
				actionButton.setText(R.string.switcher_try_on_text);
			} else {
				actionButton.setText(R.string.switcher_on_text);
			}
			actionButton.setEnabled(false);
			tipText.setOnClickListener(settingsClickListener);
			bandwidthInfoText.setText(R.string.getting_info_error);
		}
	}

	/**
	 * Shows the know_detail hint linking to the instructions. The failure views call it so the tip
	 * explains why upgrading is blocked.
	 */
	private void recoverHint() {
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(Html.fromHtml(getResources().getString(R.string.know_detail)));
		tipText.setOnClickListener(new InstructionClickListener(this));
	}

	private void showAccountBoundTip() {
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(R.string.account_bound_detail);
		tipText.setOnClickListener(new UnbindClickListener(this));
	}

	/**
	 * Leaves the button disabled with getting_bandwidth_info. A new portal query starts only if
	 * none is in progress, and the result handlers re-enable the button.
	 */
	private void resetPortal() {
		actionButton.setText(R.string.getting_bandwidth_info);
		actionButton.setEnabled(false);
		if (!AccelerateManager.getInstance().isPortalQuerying()) {
			AccelerateManager.getInstance().resetAndQueryPortal();
		}
	}

	/**
	 * Skips the bandwidth query while a portal query is still running, so the two requests do not
	 * overlap.
	 */
	final void queryBandwidthIfIdle() {
		if (!AccelerateManager.getInstance().isPortalQuerying()) {
			AccelerateManager.getInstance().queryBandwidth();
		}
	}
	
/***********回调********/
	@Override
	public void onResult(int code, String message, AccelerationStatus data) {
				// Every result appends a timestamped line to logView, so the log grows for the
				// life of the activity.
				logView.setText(logView.getText() + "\n" + currentTimeString()
						+ " GetBandwidthInfo---error:" + code);
				// When the user state is ready, the sub-account view replaces everything, and the
				// figures below are not updated.
				if (UserSessionManager.getInstance().isUserStateReady()) {
					setBandwidthStatus(
							BandwidthStatus.bandwidthCanNotUpgradeBySubAccount, 0);
					return;
				}
				
				// The figures are refreshed only when data is present. The shown values are the
				// reported downstream divided by 1024, with 2 and 20 as fallbacks for a zero
				// report.
				if (data != null) {
					if (data.bandwidth.downstream != 0) {
						currentBandwidth = (int) (data.bandwidth.downstream / 1024);
					} else {
						currentBandwidth = 2;
					}
					if (data.maxBandwidth.downstream != 0) {
						maxBandwidth = (int) (data.maxBandwidth.downstream / 1024);
					} else {
						maxBandwidth = 20;
					}

					currentLabel.setVisibility(View.VISIBLE);
					maxBandwidthText.setVisibility(View.VISIBLE);
					loadingImage.setVisibility(View.INVISIBLE);
					currentLabel.setText(R.string.home_page_can_upgrade_to);
					maxBandwidthText.setText(maxBandwidth + "M");
					
					
					bandwidthLabel = data.provinceName + data.spName;
					bandwidthInfoText.setText(bandwidthLabel + " " + currentBandwidth + "M");
				}
				
				// Only code 0 with a line that can be upgraded enables upgrading. 812 maps to already
				// upgraded, 711 to server busy, and every other code to cannot upgrade.
				switch (code) {
				case 0:
					// A logged-in non-VIP gets the normalCanUpgrade referral code, while a VIP or
					// a missing user gets notVipPrepareUpgrade.
					if (data.canUpgrade()) {
						setBandwidthStatus(BandwidthStatus.bandwidthCanUpgrade, 0);
						if (UserSessionManager.getInstance()
								.getCurrentUser() != null) {
							if (!UserSessionManager.getInstance()
									.getCurrentUser().isVip()) {
								applyUpgradeStatus(UpgradeStatus.normalCanUpgrade);
							} else {
								applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
							}
						} else {
							applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
						}
					} else {
						setBandwidthStatus(
								BandwidthStatus.bandwidthCanNotUpgrade, code);
					}
					break;
				case 812:
					setBandwidthStatus(
							BandwidthStatus.bandwidthAlreadyUpgrade, code);
					break;
				case 711:					
					setBandwidthStatus(
							BandwidthStatus.bandwidthServerBusy, code);
					break;
				default:
					setBandwidthStatus(
							BandwidthStatus.bandwidthCanNotUpgrade, code);
					break;
				}
			
	}

	/**
	 * Handles the paid upgrade result. The outcome is reported to analytics, then 812 maps to
	 * already upgraded, 722 to account-bound, and other failures to upgrade failed with the code.
	 */
	@Override
	public void onResult(int code, String message, BandwidthResult data) {
			logView.setText(logView.getText() + "\n" + currentTimeString()
					+ " Upgrade---error:" + code);
			
			if (code == 0) {
				EventReporter.reportBandwidthUpgrade(this, "success");
				setBandwidthStatus(BandwidthStatus.bandwidthNormalUpgraded, code);
			} else {
				EventReporter.reportBandwidthUpgrade(this,
						"fail:" + String.valueOf(code));
				if (code == 812) {
					setBandwidthStatus(BandwidthStatus.bandwidthAlreadyUpgrade, code);
				} else if (code == 722) {
					setBandwidthStatus(
							BandwidthStatus.bandwidthCanNotUpgradeByAccountBound,
							code);
				} else {
					setBandwidthStatus(BandwidthStatus.bandwidthUpgradeFail, code);
				}
			}
			
	}

	/**
	 * Handles keep-alive replies. 520 maps to cannot upgrade, 708, 704 and 513 map to the
	 * keep-alive error view, and every other code changes no state. Trial-path users also get the
	 * upgrade-end referral code.
	 */
	@Override
	public void onResult(int code, String message, StringHolder data) {
		logView.setText(logView.getText() + "\n" + currentTimeString()
				+ " KeepAlive---error:" + code);
		
				if (code == 520) {
					setBandwidthStatus(BandwidthStatus.bandwidthCanNotUpgrade, code);
					if (UserSessionManager.getInstance().canUseService()) {
						applyUpgradeStatus(UpgradeStatus.notVipUpgradeEnd);
					}
				} else if (code == 708) {
					setBandwidthStatus(BandwidthStatus.bandwidthKeepAliveFail, code);
					if (UserSessionManager.getInstance().canUseService()) {
						applyUpgradeStatus(UpgradeStatus.notVipUpgradeEnd);
					}
				} else if (code == 704 || code == 513) {
					setBandwidthStatus(BandwidthStatus.bandwidthKeepAliveFail, code);
					if (UserSessionManager.getInstance().canUseService()) {
						applyUpgradeStatus(UpgradeStatus.notVipUpgradeEnd);
					}
				}
				
				// When data is present, its client type replaces the message just drawn. Example:
				// a value containing "xlnetacc" shows "您已在PC快鸟上为此宽带加速".
				if (data != null) {
					messageText.setText("您已在"
							+ clientTypeName(data.value) + "上为此宽带加速");
				}
				
		}

	/**
	 * Handles the trial info that startTrial asked for. With code 0, data.upstream below 1 leads
	 * to the no-try view; otherwise the upgrade starts at once through startUpgrade. Either way
	 * the 001 referral code is set.
	 */
	@Override
	public void onResult(int code, String message, SpeedInfo data) {
		logView.setText(logView.getText() + "\n" + currentTimeString()
				+ " GetTryInfo---error:" + code);
		
		if (code == 0) {
			if (data.upstream < 1) {
				setBandwidthStatus(BandwidthStatus.bandwidthHasNoTry, code);
			} else {
				startUpgrade("onClick");
			}
			applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
		} else {
			// 520 maps to cannot upgrade, and every other failure goes to showGetTryInfoError with
			// its code.
			if (code == 520) {
				setBandwidthStatus(BandwidthStatus.bandwidthCanNotUpgrade, code);
			} else {
				setBandwidthStatus(
						BandwidthStatus.bandwidthGetTryInfoFail, code);
			}
		}

	}

	@Override
	public void onResult(int errorCode, String message, Object data) {
		logView.setText(logView.getText() + "\n" + currentTimeString()
		+ " UserPortal---error:" + errorCode);
		// Only a portal failure changes the view; a zero code is just logged here.
		if (errorCode != 0) {
			setBandwidthStatus(BandwidthStatus.portalFailed, errorCode);
			return;
		}
		
	}

	/**
	 * Handles the trial upgrade result. On success it draws the trial-upgraded view and sets the
	 * 002 referral code; 812 maps to already upgraded and other codes to upgrade failed.
	 */
	@Override
	public void onProgress(int code, String message, BandwidthResult data) {
		logView.setText(logView.getText() + "\n" + currentTimeString()
				+ " TryUpgrade---error:" + code);
				if (code == 0) {
					EventReporter.reportBandwidthTry(this, "success");
					setBandwidthStatus(BandwidthStatus.bandwidthTryUpgraded, code);
					applyUpgradeStatus(UpgradeStatus.tryUpgraded);
				} else {
					EventReporter.reportBandwidthTry(this,
							"fail:" + String.valueOf(code));
					if (code == 812) {
						setBandwidthStatus(BandwidthStatus.bandwidthAlreadyUpgrade, code);
					} else {
						setBandwidthStatus(BandwidthStatus.bandwidthUpgradeFail, code);
					}
				}
			}
	
	/**
	 * Handles the recover result that recoverBandwidth started. The outcome is reported first,
	 * then either the sub-account view is shown or the recovered view is drawn.
	 */
	@Override
	public void onCancel(int code, String message, BandwidthResult result) {
		logView.setText(logView.getText() + "\n" + currentTimeString()
		+ " Recover---error:" + code);
		if (code == 0) {
			EventReporter.reportBandwidthRecover(this, "success");
		} else {
			EventReporter.reportBandwidthRecover(this,
					"fail:" + String.valueOf(code));
		}
		if (UserSessionManager.getInstance().isUserStateReady()) {
			setBandwidthStatus(BandwidthStatus.bandwidthCanNotUpgradeBySubAccount,
					0);
			return;
		}
		setBandwidthStatus(BandwidthStatus.bandwidthRecover, code);
		if (UserSessionManager.getInstance().canUseService()) {
			applyUpgradeStatus(UpgradeStatus.notVipUpgradeEnd);
		}
		// The normalEnd notification is scheduled whatever the recover code was.
		applyTrialPhase(TrialPhase.normalEnd);		
	}

	/**
	 * Button text first. A !canUseService user gets switcher_on_text, or switcher_off_text while
	 * connected. A canUseService user gets switcher_try_on_text only when not connected; a connected
	 * one keeps whatever text is showing.
	 */
	@Override
	public void onUserChanged(MemberInfo userInfo) {
				Utils.logDebugWithTag(TAG, "---userInfo updated!");
				if (UserSessionManager.getInstance().isUserStateReady()) {
					setBandwidthStatus(
							BandwidthStatus.bandwidthCanNotUpgradeBySubAccount, 0);
					return;
				}

				if (!UserSessionManager.getInstance().canUseService()) {
					actionButton.setText(R.string.switcher_on_text);
					if(AccelerateManager.getInstance().isConnected()){
						actionButton.setText(R.string.switcher_off_text);
					}
					
				} else if (!AccelerateManager.getInstance().isConnected()) {
					actionButton.setText(R.string.switcher_try_on_text);
				}

				// When the manager does not allow upgrading, only the account-bound state is
				// lifted to silent can-upgrade. Every other state keeps its views apart from the
				// button text set above.
				if (!AccelerateManager.getInstance().getCanUpgrade()) {
					if (bandwidthStatus == BandwidthStatus.bandwidthCanNotUpgradeByAccountBound) {
						setBandwidthStatus(
								BandwidthStatus.bandwidthCanUpgradeSilent, 0);
					}
					return;
				}
				// With no user, the badge and icon are cleared, the trial-ready view is tried, and
				// the tip points to buying with its own click listener.
				if(userInfo == null){
					vipBadgeText.setBackgroundDrawable(null);
					vipIcon.setBackgroundDrawable(null);
					 showTryReady();
					 applyUpgradeStatus(UpgradeStatus.notVipPrepareUpgrade);
					 tipText.setText(Html.fromHtml(getResources().getString(
								R.string.home_page_vip_guide_buy)));
					
					tipText.setOnClickListener(new BandwidthNoUserTipClickListener(this));
					return;
				}
				
				// While not connected, a user whose canUpgrade is false gets the paid upgrade
				// listener and others get the trial-ready view. Either way, a bandwidth query
				// follows unless the portal query is still running.
				if (!AccelerateManager.getInstance().isConnected()) {

					if (!userInfo.canUpgrade()) {
						actionButton.setEnabled(true);
						actionButton.setOnClickListener(upgradeClickListener);
					} else {
						showTryReady();
					}
					queryBandwidthIfIdle();
				}
				updateVipEntry();
	}
	
	/**
	 * Called when the speedup panel finishes initializing. initFinished decides whether later
	 * state views show bandwidth figures or the placeholder getting_info_error.
	 */
	@Override
	public void onFinished() {
		initFinished = true;
		// When the user state is ready, the button is left alone so that the sub-account view
		// stays in force.
		if(!UserSessionManager.getInstance().isUserStateReady()){
			if(!UserSessionManager.getInstance().canUseService()){
					actionButton.setOnClickListener(upgradeClickListener);
					actionButton.setText(R.string.switcher_on_text);
				
			}else{
				actionButton.setOnClickListener(trialClickListener);
				actionButton.setText(R.string.switcher_try_on_text);
			}
			actionButton.setEnabled(true);
		}
		
		
	}


	@Override
	public void onStateChanged(boolean state) {
		panelState = state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A speed-test reply with result 101 changes only the button text to 重新测速. This happens
		// only while accelerating, outside the already-upgraded state, and when the is_tested
		// extra is true.
		if (requestCode == 100) {
			if (resultCode == 101) {
				if (bandwidthStatus != BandwidthStatus.bandwidthAlreadyUpgrade) {
					if (AccelerateManager.getInstance().isAccelerating()) {
						boolean isTested = data.getBooleanExtra("is_tested", false);
						if (isTested) {
							actionButton.setText("重新测速");
						}
					}
				}
			}
		} 
		else if (requestCode == 102
				|| requestCode == 104) {
			// Result 103 from request 102 or 104 lifts the account-bound state to silent
			// can-upgrade, the same move that onUserChanged makes.
			if (resultCode == 103) {
				if (bandwidthStatus == BandwidthStatus.bandwidthCanNotUpgradeByAccountBound) {
					setBandwidthStatus(BandwidthStatus.bandwidthCanUpgradeSilent, 0);
				}
			}
		}
	}

	/**
	 * bindViews must run before anything that touches the views. The callback and user listener
	 * are registered after the initial state is drawn. resetPortal runs last, leaving the button
	 * disabled with getting_bandwidth_info until the portal reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.logDebugWithTag(TAG, "BandwidthActivity onCreate");
		setContentView(R.layout.activity_bandwidth);

		bindViews();

		// Only records initialized; the first drawn state comes from refreshInitialState.
		setBandwidthStatus(BandwidthStatus.initialized, 0);

		registerNetworkReceiver();
		imageLoader = new CircleImageLoader(requestQueue, imageCallback, null);
		// Reads the launch extra, so a launch with notification type 2 starts a trial.
		handleStartIntent();
		refreshInitialState();
		AccelerateManager.getInstance().setCallback(this);
		UserSessionManager.getInstance().addUserChangeListener(this);
		resetPortal();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.logDebugWithTag(TAG, "BandwidthActivity onDestroy");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped and any failure is logged.
		try {
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			Utils.logException(e);
		}
		// Clears the manager's references to this activity and resets the static avatar flag,
		// which onResumeRefresh also resets when logged out.
		AccelerateManager.getInstance().setCallback(null);
		AccelerateManager.getInstance().setStatusListener(null);
		CircleImageLoader.hasSetProfileImage = false;
	}

	/**
	 * While connected, Back moves the task behind others and keeps the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& AccelerateManager.getInstance().isConnected()) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because getIntent otherwise returns the intent that first launched
		// the activity, and handleStartIntent would read stale extras.
		setIntent(intent);
		handleStartIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * checkUpdate acts only on the first resume, while the user info is requested again on every
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		checkUpdate();
		onResumeRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	final void requestUserInfo() {
		UserSessionManager.getInstance().getUserInfo(new BandwidthUserInfoCallback(this));
	}

	/**
	 * Auto-login runs only for a logged-out session that has saved credentials; its callback goes
	 * to BandwidthAutoLoginCallback.
	 */
	private void refreshUserInfoIfNeeded() {
		if (!UserSessionManager.getInstance().isLoggedIn()
				&& UserSessionManager.getInstance().hasSavedCredentials()) {
			UserSessionManager.getInstance().autoLogin(new BandwidthAutoLoginCallback(this));
		}
	}

	// UI status changes
	private void showNoTry() {
		// Disables the button because the account has no trials left; the try-on text stays as a
		// label.
		messageText.setText(R.string.warnhavenotry);
		actionButton.setText(R.string.switcher_try_on_text);
		actionButton.setEnabled(false);
		detailText.setVisibility(View.GONE);
	}


	/**
	 * A logged-out session gets the default avatar, loses the user-info arrow and clears the
	 * avatar flag. The user info request is sent in both cases.
	 */
	private void onResumeRefresh() {
		if (!UserSessionManager.getInstance().isLoggedIn()) {
			CircleImageLoader.hasSetProfileImage = false;
			backImage
					.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
			arrowImage.setVisibility(View.GONE);

		}
		requestUserInfo();
	}

	/**
	 * A missing intent or a failed read leaves the type at 0, and only type 2 triggers startTrial.
	 */
	private void handleStartIntent() {
		Intent intent = getIntent();
		int notificationType = 0;
		if (intent != null) {
			try {
				notificationType = intent
						.getIntExtra(
								"xunlei_swjsq_start_from_notification_type",
								0);
			} catch (Exception e) {
				Utils.logException(e);
			}
		}

		if (notificationType == 2) {
			startTrial("onClick");
		}
	}

	/**
	 * Only acts for a canUseService (trial-path) user who is not accelerating. Before the panel finishes, the button text and
	 * listener are set but the message and enabled state are left as they are.
	 */
	final void showTryReady() {
		if (UserSessionManager.getInstance().canUseService()
				&& !AccelerateManager.getInstance().isAccelerating()) {
			loadingImage.setVisibility(View.INVISIBLE);
			maxBandwidthText.setVisibility(View.VISIBLE);
			currentLabel.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.switcher_try_on_text);
			actionButton.setOnClickListener(trialClickListener);


			if (initFinished) {
				String msg = "提速后带宽可由" + Utils.formatSize(currentBandwidth*1024)+ "提升到" + Utils.formatSize(maxBandwidth*1024);
				messageText.setText(msg);
				if (AccelerateManager.getInstance().getCanUpgrade()) {
					actionButton.setEnabled(true);
				} else {
					actionButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Enables the button and restores the figures. The message reverses the upgrade text, so max
	 * 20 and current 4 format 20480 then 4096.
	 */
	private void showRecovered() {
		if (UserSessionManager.getInstance().canUseService()) {
			actionButton.setText(R.string.switcher_try_on_text);
		} else {
			actionButton.setText(R.string.switcher_on_text);
		}
		actionButton.setEnabled(true);
		loadingImage.setVisibility(View.INVISIBLE);
		maxBandwidthText.setVisibility(View.VISIBLE);
		currentLabel.setVisibility(View.VISIBLE);
		String msg = "当前带宽已由" + Utils.formatSize(maxBandwidth*1024)
				+ "回落至" + Utils.formatSize(currentBandwidth*1024);
		messageText.setText(msg);
		bandwidthInfoText.setText(bandwidthLabel + " " + currentBandwidth + "M");
		detailText.setVisibility(View.GONE);
	}

	/**
	 * isOtherAccount members get the icon; everyone else gets the text badge. Type 5 picks its
	 * badge by level above 5 as well as by expiry. Unknown types clear the badge background, but
	 * "VIP" plus the level is still shown.
	 */
	protected void updateVipView(MemberInfo user) {
		if (user.isOtherAccount()) {
			vipIcon.setVisibility(View.VISIBLE);
			vipBadgeText.setVisibility(View.GONE);
			if (!user.isVip()) {
				vipIcon.setBackgroundResource(R.drawable.other_vip_icon_expired);
			} else {
				vipIcon.setBackgroundResource(R.drawable.other_vip_icon_active);
			}
		} else {
			int tier = user.getVipType();
			int level = user.getVipLevel();
			vipIcon.setVisibility(View.GONE);
			vipBadgeText.setVisibility(View.VISIBLE);
			switch (tier) {
			case 2:
				if (!user.isVip()) {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip2_expired);
				} else {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip2_active);
				}
				break;
			case 3:
				if (!user.isVip()) {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip3_expired);
				} else {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip3_active);
				}
				break;
			case 4:
				if (!user.isVip()) {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip4_expired);
				} else {
					vipBadgeText.setBackgroundResource(R.drawable.badge_vip4_active);
				}
				break;
			case 5:
				if (!user.isVip()) {
					if (level > 5) {
						vipBadgeText.setBackgroundResource(R.drawable.badge_vip5_high_expired);
					} else {
						vipBadgeText.setBackgroundResource(R.drawable.badge_vip5_expired);
					}
				} else {
					if (level > 5) {
						vipBadgeText.setBackgroundResource(R.drawable.badge_vip5_high_active);
					} else {
						vipBadgeText.setBackgroundResource(R.drawable.badge_vip5_active);
					}
				}
				break;
			default:
				vipBadgeText.setBackgroundDrawable(null);
				break;
			}
			updateVipBadgeColor(user);
			vipBadgeText.setText("VIP" + level);
		}
	}

	/**
	 * Feeds the parsed day count into showExpiryReminder. With the truncation in daysUntil, an
	 * expiry passed by less than a day counts as 0 and gets the day-0 reminder.
	 */
	protected void checkExpiryOf(String vipExpireDate) {
		showExpiryReminder(daysUntil(vipExpireDate));
	}
}
