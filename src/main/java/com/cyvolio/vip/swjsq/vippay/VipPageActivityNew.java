/*
 * Shows the plan grid and the payment-method choice, and sends price queries and payments through
 * the PayManager singleton; as a PayResultListener, it receives their results. It registers with
 * PayManager in onCreate and removes itself in onDestroy. refreshPrices stores upgradeFlag;
 * onPriceQueried uses it to pick the parse mode, and both pay methods copy it into their requests.
 * onPriceQueried passes the parsed object to applyQuotaStatus for upgrades and to applyPriceResult
 * otherwise. A successful payment result opens UserInfoActivity and closes this page.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.common.pay.PayManager;
import com.cyvolio.common.pay.PayResultListener;
import com.cyvolio.common.pay.request.AlipayRequest;
import com.cyvolio.common.pay.request.QueryRequest;
import com.cyvolio.common.pay.request.WeixinRequest;
import com.cyvolio.vip.pay.order.PayEnv;
import com.cyvolio.vip.swjsq.AbstractBarActivity;
import com.cyvolio.vip.swjsq.BandwidthActivity;
import com.cyvolio.vip.swjsq.MemberInfo;
import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.UserInfoActivity;
import com.cyvolio.vip.swjsq.UserSessionManager;

import java.text.DecimalFormat;

/**
 * VIP（快鸟）购买付款页面.
 */
public class VipPageActivityNew extends AbstractBarActivity implements View.OnClickListener, PayResultListener {

	private PriceAdapterNew planAdapter;
	GridView planGrid;
	private TextView statusText;

	private Button payButton;

	/**
	 * Stored as an int: refreshPrices casts the session's long id to int, and sets 0 when there is
	 * no user.
	 */
	private int userId;
	/** 用户状态 */
	private int vipType;
	/** 升级标记：1-升级超级会员 0-其它 */
	private int upgradeFlag;

	private int pendingCount;
	/**
	 * Set only by applyQuotaStatus, from a successful upgrade quote.
	 */
	int remainingDays;

	/** 支付方式状态 */
	PayOptionHolderNew selectedPay;

	/** 解析查询结果取出的金额 */
	private SparseArray prices;

	/** 各套餐的价格文字 */
	String[] priceLabels = new String[] { "¥__", "¥__", "¥__", "¥__" };
	/** 开通套餐的描述 */
	final String[] planNames = new String[] { "1个月", "2个月", "6个月", "一年" };

	/**
	 * 每月的平均价格
	 */
	String monthlyPrice = null;

	private Handler handler = new Handler();

	/**
	 * A value of 1 makes exitPage open BandwidthActivity; initViews reads it from the intent.
	 */
	private int startFromType = 0;

	/**
	 * initViews overwrites this default with the intent extra, which is null when that extra is
	 * absent.
	 */
	private String referFrom = "swjs_android_kt_tria_001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vip_page);

		// Registration happens here, before onResume sends the first price query.
		PayManager.getInstance().addListener(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayManager.getInstance().removeListener(this);
	}

	/**
	 * Copies prices[0..11] to keys 1..12, so prices[5] becomes the six-month price, and then
	 * redraws the labels. A null result or a non-zero resultCode returns false and keeps the
	 * earlier prices.
	 */
	private boolean applyPriceResult(PriceResult result) {
		boolean success = false;
		if (result != null && result.resultCode == 0) {
			success = true;
			double[] lastPrices = result.prices;
			this.prices = new SparseArray();
			for (int index = 0; index <= 11; index++) {
				prices.put(index + 1, lastPrices[index]);
			}
			updatePriceLabels();
		}
		return success;
	}

	/**
	 * Needs statusText, which updateVipStatus assigns only for upgrade users; onPriceQueried calls
	 * this method only when isUpgradeType holds. Returns true only for code 0.
	 */
	private boolean applyQuotaStatus(UpgradePriceInfo info) {
		boolean success = false;
		if (info != null) {
			switch (info.returnCode) {
				case 0:
					success = true;
					remainingDays = info.totalDays;
					pendingCount = 0;
					statusText.setText(String.format(getResources().getString(R.string.upgrade_price_tips),
							remainingDays, "" + info.price));
					break;
				case 1:
					statusText.setText(R.string.upgrade_no_order);
					break;
				default:
					statusText.setText(R.string.upgrade_price_get_error);
					// 点击刷新价格
					statusText.setOnClickListener(new RefreshClickListenerNew(this));
			}
		}

		return success;
	}

	/**
	 * Shows a toast and stops when no user is signed in. The request takes the service code from
	 * getVasType and upgradeFlag from the last refreshPrices, and it names this activity as its
	 * listener.
	 */
	void payWithAlipay(int month) {
		final MemberInfo user = UserSessionManager.getInstance().getCurrentUser();

		if (user == null) {
			Toast.makeText(this, "用户信息为空", Toast.LENGTH_SHORT).show();
			return;
		}

		AlipayRequest request = new AlipayRequest();
		// This narrowing cast keeps only the low 32 bits of an id that lies outside the int range.
		request.userId = (int) user.getUserId();
		request.listener = this;
		request.extra = "";
		request.payType = PayUtils.getVasType(user.getVipType());
		request.months = month;
		request.channel = "kuainiao_android";
		request.referFrom = referFrom;
		request.upgradeFlag = upgradeFlag;

		PayManager.getInstance().pay(request, "xlswjsq_alipay");
	}

	/**
	 * Makes the same checks and sets the same fields as payWithAlipay, adds the PayEnv instance,
	 * and sets no listener on the request.
	 */
	void payWithWeixin(int month) {
		final MemberInfo user = UserSessionManager.getInstance().getCurrentUser();

		if (user == null) {
			Toast.makeText(this, "用户信息为空", Toast.LENGTH_SHORT).show();
			return;
		}

		WeixinRequest request = new WeixinRequest();
		request.env = PayEnv.getInstance();
		request.userId = (int) user.getUserId();
		request.extra = "";
		request.payType = PayUtils.getVasType(user.getVipType());
		request.months = month;
		request.channel = "kuainiao_android";
		request.referFrom = referFrom;
		request.upgradeFlag = upgradeFlag;

		PayManager.getInstance().pay(request, "xlswjsq_WeixinBuy");
	}

	private void initViews() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.hide();
		}
		setTitle(R.string.back);

		referFrom = getIntent().getStringExtra("payReferFrom");
		startFromType = getIntent().getIntExtra("xunlei_swjsq_start_from_notification_type", 0);

		planGrid = (GridView) findViewById(R.id.plans_grid_view);
		planAdapter = new PriceAdapterNew(this);
		planGrid.setAdapter(planAdapter);
		planGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// Position 3, the one-year plan, starts checked here.
		planGrid.setItemChecked(3, true);

		RelativeLayout wxLayout = (RelativeLayout) findViewById(R.id.wx_quick_pay);
		RelativeLayout aliLayout = (RelativeLayout) findViewById(R.id.alipay);
		RadioButton wxButton = (RadioButton) findViewById(R.id.wx_checked);
		RadioButton aliButton = (RadioButton) findViewById(R.id.alipay_checked);

		wxLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		wxButton.setOnClickListener(this);
		aliButton.setOnClickListener(this);
		selectedPay = new PayOptionHolderNew(this);
		selectedPay.payMethod = PayMethodNew.ALI_PAY;
		selectedPay.radioButton = aliButton;
		aliButton.setChecked(true);

		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(new PayClickListenerNew(this));
	}

	/**
	 * Builds the option from the clicked row or radio button, then unchecks the old button before
	 * checking the new one, so only one button stays checked.
	 */
	private void selectPayOption(View view) {
		PayOptionHolderNew option = new PayOptionHolderNew(this);
		if (view.getId() == R.id.wx_quick_pay) {
			option.radioButton = (RadioButton) view.findViewById(R.id.wx_checked);
			option.payMethod = PayMethodNew.WEIXIN_PAY;
		} else if (view.getId() == R.id.alipay) {
			option.radioButton = (RadioButton) view.findViewById(R.id.alipay_checked);
			option.payMethod = PayMethodNew.ALI_PAY;
		} else if (view.getId() == R.id.wx_checked) {
			option.radioButton = (RadioButton) view;
			option.payMethod = PayMethodNew.WEIXIN_PAY;
		} else if (view.getId() == R.id.alipay_checked) {
			option.radioButton = (RadioButton) view;
			option.payMethod = PayMethodNew.ALI_PAY;
		}
		if (selectedPay != null) {
			selectedPay.radioButton.setChecked(false);
		}
		selectedPay = option;
		selectedPay.radioButton.setChecked(true);

	}

	/**
	 * 刷新最新的价格信息
	 */
	final void refreshPrices() {
		MemberInfo currentUser = UserSessionManager.getInstance().getCurrentUser();
		// With no user, userId becomes 0 while vipType keeps its last value, which is 0 before any
		// user has been seen.
		if (currentUser == null) {
			this.userId = 0;
		} else {
			userId = (int) currentUser.getUserId();
			vipType = currentUser.getVipType();
		}

		// Derived again on each refresh. For example, a VIP user of type 2 gives UPGRADE_SUPER and
		// flag 1, and type 5 gives RENEW and flag 0.
		upgradeFlag = (PayUtils.getPayType(vipType) == PayType.UPGRADE_SUPER) ? 1 : 0;

		QueryRequest request = new QueryRequest();
		request.userId = userId;
		request.extra = "";
		request.upgradeFlag = upgradeFlag;
		request.payType = PayUtils.getVasType(vipType);
		// The reply arrives in onPriceQueried.
		PayManager.getInstance().query(request, null);
	}

	/**
	 * 获得选择的月份
	 */
	final int getSelectedMonths() {
		int months;
		// Position 1, any other position, and -1 when nothing is checked all fall through to 2
		// months.
		switch (this.planGrid.getCheckedItemPosition()) {
			case 0:
				months = 1;
				break;
			case 2:
				months = 6;
				break;
			case 3:
				months = 12;
				break;
			default:
				months = 2;
		}

		return months;
	}

	/**
	 * 更新价格面板的结果
	 */
	private void updatePriceLabels() {
		priceLabels[0] = "¥" + prices.get(1);
		priceLabels[1] = "¥" + prices.get(2);
		priceLabels[2] = "¥" + prices.get(6);
		priceLabels[3] = "¥" + prices.get(12);
		// For example, a 12-month price of 99.0 gives 8.25, which shows as 8.2 because
		// DecimalFormat rounds half-even.
		double monthly = (Double) prices.get(12) / 12;
		monthlyPrice = new DecimalFormat("0.0").format(monthly);
		planAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After exitPage runs, the event still goes on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Start type 1 opens BandwidthActivity before finishing; any other value just finishes.
	 */
	final void exitPage() {
		if (startFromType == 1) {
			Intent intent = new Intent();
			intent.setClass(this, BandwidthActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		refreshPrices();
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateVipStatus();
	}

	/**
	 * The text and icon follow getPayType; in the renew branch, type 5 picks the super-member pair
	 * and every other type the other pair. For example, type 1 for a user who is not VIP gives
	 * OPEN_KUAINIAO. Only for an upgrade is the grid hidden and statusText assigned.
	 */
	private void updateVipStatus() {
		MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
		if (user != null) {
			TextView vipTypeTxt = (TextView) findViewById(R.id.vip_type);
			ImageView vipTypeIcon = (ImageView) findViewById(R.id.user_vip_type_icon);
			 if (PayUtils.getPayType(user.getVipType()) == PayType.OPEN_KUAINIAO) {
				vipTypeTxt.setText("开通快鸟会员");
				vipTypeIcon.setImageResource(R.drawable.vip_icon2);
			} else if (PayUtils.getPayType(user.getVipType()) == PayType.UPGRADE_SUPER) {
				vipTypeTxt.setText("升级超级会员");
				vipTypeIcon.setImageResource(R.drawable.vip_icon_bigger);
			} else if (user.getVipType() == 5) {
				vipTypeTxt.setText("续费超级会员");
				vipTypeIcon.setImageResource(R.drawable.vip_icon_bigger);
			} else {
				vipTypeTxt.setText("续费快鸟会员");
				vipTypeIcon.setImageResource(R.drawable.vip_icon2);
			}

			if (user != null && PayUtils.isUpgradeType(user.getVipType())) {
				planGrid.setVisibility(View.GONE);
				statusText = (TextView) findViewById(R.id.vip_status);
				statusText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A click anywhere on the toolbar exits through ExitPageClickListenerNew. The title and the
	 * background are applied only when they are non-zero.
	 */
	@Override
	protected void initToolbar() {
		setTitle(R.string.back);
		toolbarLayout = (LinearLayout) findViewById(R.id.template_toolbar);
		if (toolbarLayout != null) {
			toolbarLayout.setOnClickListener(new ExitPageClickListenerNew(this));
			TextView textView = (TextView) toolbarLayout.findViewById(R.id.title_text);
			if (titleResId != 0) {
				textView.setText(titleResId);
			}
			if (toolbarColor != 0) {
				toolbarLayout.setBackgroundColor(toolbarColor);
			}
		}
	}

	@Override
	public void onClick(View view) {
		selectPayOption(view);
	}

	/**
	 * Required by PayResultListener; nothing happens here when a payment starts.
	 */
	@Override
	public void onPayStarted(int resultCode, String resultInfo, Object resultDatas, int payType) {
	}

	/**
	 * resultCode 0 shows the success toast, opens UserInfoActivity with pay_success and
	 * FLAG_ACTIVITY_CLEAR_TOP, and finishes this page. Any other code shows resultInfo as a toast.
	 */
	@Override
	public void onAlipayResult(int resultCode, String resultInfo, Object resultDatas, int side) {
		if (resultCode == 0) {
			Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("pay_success", true);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, resultInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPayCancelled(int resultCode, String resultInfo, Object resultDatas, int side) {
	}

	/**
	 * Parses strDatas with mode 3 when upgradeFlag is 1 and with mode 0 otherwise, then casts the
	 * object according to isUpgradeType(vipType). Both checks go through getPayType(vipType),
	 * which keeps the parse mode and the cast in step. An empty string with code 0 does nothing. A
	 * non-zero code shows an error and makes a tap on a plan retry the query.
	 */
	@Override
	public void onPriceQueried(int resultCode, String resultInfo, Object resultDatas, int side, String strDatas) {
		int payType = 0;
		if (resultCode == 0) {
			// 升级时按升级价格解析
			if (upgradeFlag == 1) {
				payType = 3;
			}
			if (!TextUtils.isEmpty(strDatas)) {
				Object objRet = VipPayParser.parseResponse(strDatas, payType);
				// Cleared once a reply arrives, so tapping a plan no longer retries the query.
				planGrid.setOnItemClickListener(null);
				if (PayUtils.isUpgradeType(vipType)) {
					// 超级会员升级时的价格
					applyQuotaStatus((UpgradePriceInfo) objRet);
				} else {
					// 开通或续费时的价格
					applyPriceResult((PriceResult) objRet);
				}
			}
		} else {
			Toast.makeText(this, R.string.get_price_error, Toast.LENGTH_SHORT).show();
			planGrid.setOnItemClickListener(new RefreshItemClickListenerNew(this));
		}
	}

	/**
	 * Handles the result the same way as onAlipayResult, for the other payment channel.
	 */
	@Override
	public void onWeixinResult(int resultCode, String resultInfo, Object resultDatas, int side) {
		if (resultCode == 0) {
			Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("pay_success", true);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, resultInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
