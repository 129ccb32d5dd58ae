/*
 * Shows the signed-in user's account: name, membership, expiry, VIP badge, a settings list, an
 * upgrade or renew button, and logout. onResume closes the screen when logged out, and otherwise
 * calls refreshUserInfo unless a payment just succeeded. checkPaySuccess reads that flag from the
 * launching or a new intent, then shows a progress dialog and logs in again through
 * UserInfoReloginCallback. The avatar loads through the application's Volley queue with
 * CircleImageLoader. updateReportCode picks the reportCode string from the account kind, VIP type
 * and VIP state. onActivityResult passes result 103 from request 102 back to the caller.
 */
package com.cyvolio.vip.swjsq;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.vippay.PayType;
import com.cyvolio.vip.swjsq.vippay.PayUtils;

public class UserInfoActivity extends AbstractBarActivity {
	static final String userInfoTag = UserInfoActivity.class.getSimpleName();
	/**
	 * Parallel arrays of three entries each; the same index gives one settings row's icon and
	 * label.
	 */
	int[] iconIds;
	int[] labelIds;
	private boolean paySucceeded;
	private TextView nameText;
	private TextView memberText;
	private TextView expireText;
	private TextView vipLevelText;
	private ImageView vipIconView;
	private ListView settingsList;
	private Button upgradeButton;
	private Button logoutButton;
	ImageView avatarView;
	private com.android.volley.RequestQueue requestQueue;
	CircleImageLoader avatarLoader;
	ProgressDialog progressDialog;
	/**
	 * Default code, kept when updateReportCode finds no logged-in user or an unlisted VIP type.
	 */
	String reportCode = "swjs_android_kt_tria_001";
	private com.android.volley.Response.Listener responseListener = new AvatarLoadListener(this);
	
	private void showProgress(String progressText) {
		// One dialog is created and then reused, with its message replaced on each call.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setMessage(progressText);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
	}

	private void updateVipTextColor(MemberInfo user) {
		if (user.isVip()) {
			this.vipLevelText.setTextColor(getResources().getColor(R.color.color_orange));
		} else {
			this.vipLevelText.setTextColor(getResources().getColor(R.color.color_blue_btn));
		}
	}
	
	private void checkPaySuccess(Intent data) {
		// Each intent overwrites the flag. While it stays true, onResume skips refreshUserInfo and
		// leaves the relogin to finish first.
		this.paySucceeded = data.getBooleanExtra("pay_success", false);
		Utils.logDebugWithTag(userInfoTag, "---paySuccess = " + this.paySucceeded);
		if (this.paySucceeded) {
			showProgress(this.getResources().getString(R.string.login_again_after_pay_success));
			UserSessionManager.getInstance().autoLogin(new UserInfoReloginCallback(this));
		}
	}
	
	private void initIconIds() {
		this.iconIds = new int[] { 
				R.drawable.ic_welfare, 
				R.drawable.ic_feedback, 
				R.drawable.ic_about };
		this.labelIds = new int[] { 
				R.string.account_bound, 
				R.string.feed_back, 
				R.string.about_title};
	}

	private void initViews() {
		this.nameText = (TextView) findViewById(R.id.name_text);
		this.memberText = ((TextView) findViewById(R.id.member_text));
		this.expireText = ((TextView) findViewById(R.id.expire_text));
		this.avatarView = ((ImageView) findViewById(R.id.avatar_image_view));

		this.vipIconView = ((ImageView) findViewById(R.id.vip_icon_view));
		this.vipLevelText = ((TextView) findViewById(R.id.vip_level_text));
		
		this.logoutButton = ((Button) findViewById(R.id.unbind_button));
		this.logoutButton.setOnClickListener(new LogoutClickListener(this));
		this.settingsList = ((ListView) findViewById(R.id.settings_list));
		this.settingsList.setAdapter(new SettingsMenuAdapter(this));
		this.settingsList.setOnItemClickListener(new SettingsItemClickListener(this));
		this.upgradeButton = ((Button) findViewById(R.id.upgrade_button));
		this.upgradeButton.setOnClickListener(new VipButtonClickListener(this));
	}

	final void updateReportCode() {
		if (UserSessionManager.getInstance().isLoggedIn()) {
			MemberInfo user = UserSessionManager.getInstance().getCurrentUser();

			// Other-account users take one fixed code whatever their VIP type. For example, type 3
			// without active VIP gives the trial code, while type 3 with VIP gives the baijin
			// code.
			if (user.isOtherAccount()) {
				this.reportCode = "swjs_android_xf_kn_004";
			} else {
				switch (user.getVipType()) {
				case 0:
					this.reportCode = "swjs_android_kt_tria_006";
					break;
				case 1:
				case 2:
					if (user.isVip()) {
						this.reportCode = "swjs_android_sj_nor_006";
					} else {
						this.reportCode = "swjs_android_kt_tria_006";
					}
					break;
				case 3:
				case 4:
					if (user.isVip()) {
						this.reportCode = "swjs_android_sj_baijin_006";
					} else {
						this.reportCode = "swjs_android_kt_tria_006";
					}
					break;
				case 5:
					this.reportCode = "swjs_android_xf_zs_004";
				}
			}
		}
	}

	final void refreshUserInfo() {
		MemberInfo user = UserSessionManager.getInstance().getCurrentUser();

		// Falls back to the user name when the nickname is null or empty.
		if (user.getNickName() != null && !user.getNickName().equals("")) {
			this.nameText.setText(user.getNickName());
		} else {
			this.nameText.setText(user.getUserName());
		}
		this.memberText.setText(user.getVipTypeName());
		// The badge needs a positive VIP type, while the expiry needs any non-zero type.
		// Other-account users get both.
		if ((user.getVipType() > 0) || (user.isOtherAccount())) {
			updateVipBadge(user);
		}
		if ((user.getVipType() != 0) || (user.isOtherAccount())) {
			this.expireText.setText(user.getFormattedExpireDate() + "到期");
		}
		// Runs after the membership name is set, so inactive members always read "非会员" regardless
		// of type.
		if (!user.isVip()) {
			this.memberText.setText("非会员");
		}
		// The pay type decides the text, and other-account versus normal users split the renewal
		// wording.
		if (PayUtils.getPayType(user.getVipType()) == PayType.OPEN_KUAINIAO) {
			this.upgradeButton.setText("开通快鸟会员");
		} else if (PayUtils.getPayType(user.getVipType()) == PayType.UPGRADE_SUPER) {
			this.upgradeButton.setText("升级超级会员");
		} else if (user.isOtherAccount()) {
			this.upgradeButton.setText("续费快鸟会员");
		} else {
			this.upgradeButton.setText("续费超级会员");
		}
		// A sub-account flag of 1 overrides the text chosen above and disables clicks with a grey
		// background.
		if (user.getSubAccountFlag() == 1) {
			this.upgradeButton.setText("子帐号不支持续费");
			this.upgradeButton.setClickable(false);
			this.upgradeButton.setBackgroundResource(R.drawable.bg_button_grey);
		} else {
			this.upgradeButton.setClickable(true);
			this.upgradeButton.setBackgroundResource(R.drawable.selector_vip_button);
		}
		UserSessionManager.getInstance().getUserInfo(new UserInfoImageCallback(this));
	}

	protected void updateVipBadge(MemberInfo user) {
		// Other accounts show an image icon and hide the text badge; all other users show a text
		// badge with "VIP" plus the level.
		if (user.isOtherAccount()) {
			this.vipIconView.setVisibility(View.VISIBLE);
			this.vipLevelText.setVisibility(View.GONE);

			if (user.isVip()) {
				this.vipIconView.setBackgroundResource(R.drawable.vip_0_gold);
			} else {
				this.vipIconView.setBackgroundResource(R.drawable.vip_0_blue);
			}
		} else {
			this.vipIconView.setVisibility(View.GONE);
			this.vipLevelText.setVisibility(View.VISIBLE);

			int vipType = user.getVipType();
			int level = user.getVipLevel();

			switch (vipType) {
			case 2:
				if (user.isVip()) {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_1_gold);
				} else {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_1_blue);
				}
				break;
			case 3:
				if (user.isVip()) {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_2_gold);
				} else {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_2_blue);
				}
				break;
			case 4:
				if (user.isVip()) {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_3_gold);
				} else {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_3_blue);
				}
				break;
			// Type 5 picks the v6 variant above level 5 and the a6 variant otherwise. For example,
			// an active VIP at level 7 gets vip_4_v6_gold and the text "VIP7".
			case 5:
				if (user.isVip()) {
					if (level > 5) {
						this.vipLevelText.setBackgroundResource(R.drawable.vip_4_v6_gold);
					} else {
						this.vipLevelText.setBackgroundResource(R.drawable.vip_4_a6_gold);
					}
				} else if (level > 5) {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_4_v6_blue);
				} else {
					this.vipLevelText.setBackgroundResource(R.drawable.vip_4_a6_blue);
				}
				break;
			default:
				// Types 0, 1 and any value outside 2–5 get no badge background.
				this.vipLevelText.setBackgroundDrawable(null);
			}

			updateVipTextColor(user);
			this.vipLevelText.setText("VIP" + level);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 102 is handled, and only result 103 is passed on to this screen's caller.
		if (requestCode == 102) {
			if (resultCode == 103) {
				Utils.logDebugWithTag(userInfoTag, "UserInfoActivity.java->解绑成功");
				setResult(103);
			} else {
				Utils.logDebugWithTag(userInfoTag, "UserInfoActivity.java->解绑失败");
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Runs before initViews, so the arrays already exist when SettingsMenuAdapter is built.
		initIconIds();
		initViews();
		this.requestQueue = ApplicationSwjsq.getInstance().getRequestQueue();
		this.avatarLoader = new CircleImageLoader(this.requestQueue, this.responseListener, null);
		// Handles a pay result in the launching intent; onNewIntent covers the case where the
		// screen already exists.
		checkPaySuccess(this.getIntent());
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Utils.logDebugWithTag(userInfoTag, "-----onNewIntent");
		checkPaySuccess(intent);
	}

	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		if (!UserSessionManager.getInstance().isLoggedIn()) {
			finish();
		} else if (!this.paySucceeded) {
			refreshUserInfo();
		}
	}
}
