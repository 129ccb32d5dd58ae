/*
 * Shows the membership purchase page, with a grid of four plans (1, 2, 6 and 12 months), two
 * payment-method rows with radio buttons and a pay button. onStart labels the page from the user's
 * payment kind and, for an upgrade, swaps the grid for a status line. onResume queries prices
 * through PayUtils.queryPrice. applyPriceResult fills the plan labels, and applyQuotaStatus fills
 * the upgrade status line. payWithAlipay and payWithWeixin both build their order with
 * PayUtils.buildOrderRequest from the session user. handlePayResult turns a payment status string
 * into a toast, or into a move to UserInfoActivity.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.app.ActionBar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.vip.pay.order.OrderRequest;
import com.cyvolio.vip.pay.order.WeixinInstallChecker;
import com.cyvolio.vip.swjsq.AbstractBarActivity;
import com.cyvolio.vip.swjsq.BandwidthActivity;
import com.cyvolio.vip.swjsq.MemberInfo;
import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.UserInfoActivity;
import com.cyvolio.vip.swjsq.UserSessionManager;

import java.text.DecimalFormat;

public class VipPageActivity extends AbstractBarActivity implements View.OnClickListener {
    /**
     * Holds the chosen payment option. initViews starts it as ALI_PAY with its radio button
     * checked, and selectPayOption replaces it on each click.
     */
    PayOptionHolder selectedPay;
    private Button payButton;
    GridView planGrid;
    private TextView statusText;
    /**
     * Set only by applyQuotaStatus, from a successful upgrade quote.
     */
    int remainingDays;
    private int pendingCount;
    /**
     * The member type used by the last price query; refreshPrices sets it to 3 when there is no
     * user.
     */
    int vipType;
    private PriceAdapter planAdapter;
    private String referFrom;
    private int startFromType;
    private String userId;
    /**
     * Display text for the grid plans, in the order 1, 2, 6 and 12 months; it shows placeholders
     * until a price result arrives.
     */
    String[] priceLabels;
    /**
     * Maps a month count (1 to 12) to its price and is rebuilt on each accepted price result.
     */
    private SparseArray prices;
    final String[] planNames;
    Handler handler;
    /**
     * The twelve-month price divided by 12, with one decimal place; it stays null until the first
     * price result.
     */
    String monthlyPrice;


    /**
     * The referFrom default set here is overwritten in initViews by the intent extra, which is
     * null when that extra is absent.
     */
    public VipPageActivity() {
        this.priceLabels = new String[]{"¥__", "¥__", "¥__", "¥__"};
        this.planNames = new String[]{"1个月", "2个月", "6个月", "一年"};
        this.handler = new Handler();
        this.monthlyPrice = null;
        this.referFrom = "swjs_android_kt_tria_001";
        this.startFromType = 0;
        this.userId = "";
        this.vipType = 0;
    }

    /**
     * Accepts only a non-null result with resultCode 0. It copies prices[0..11] to keys 1..12, so
     * prices[11] becomes the 12-month price, and then redraws the labels. Otherwise it returns
     * false and the earlier prices stay.
     */
    boolean applyPriceResult(PriceResult result) {
        if(result != null && result.resultCode == 0) {
            double[] lastPrices = result.prices;
            this.prices = new SparseArray();

            for(int index = 0; index <= 11; ++index) {
                this.prices.put(index + 1, Double.valueOf(lastPrices[index]));
            }

            this.updatePriceLabels();
            return true;
        }

        return false;
    }

    /**
     * Code 0 stores the remaining days and fills the tip with those days and the price. Code 1
     * shows the no-order text. Any other code shows an error and makes the status line clickable
     * to refresh. The method returns true only for code 0; a null info changes nothing.
     */
    boolean applyQuotaStatus(UpgradePriceInfo info) {
        if(info != null) {
            switch(info.returnCode) {
                case 0:
                    this.remainingDays = info.totalDays;
                    this.pendingCount = 0;
                    this.statusText.setText(String.format(this.getResources().getString(R.string.upgrade_price_tips), new Object[]{Integer.valueOf(this.remainingDays), "" + info.price}));
                    return true;
                case 1:
                    this.statusText.setText(R.string.upgrade_no_order);
                    return false;
                default:
                    this.statusText.setText(R.string.upgrade_price_get_error);
                    this.statusText.setOnClickListener(new RefreshClickListener(this));
            }
        }

        return false;
    }

    /**
     * Same as payWithWeixin, except a PayStatusListener is passed to start.
     */
    void payWithAlipay(int months) {
        MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
        // The order is built from the session user's own member type, not from the vipType field
        // used for price queries.
        OrderRequest request = PayUtils.buildOrderRequest(user.getUserId(), months, user.getVipType(), this.referFrom);
        (new WeixinInstallChecker(this, request)).start(0, new PayStatusListener(this));
    }

    /**
     * Status "9000" shows a toast, opens UserInfoActivity with pay_success set and closes this
     * page. "6001" and "4000" show a different toast, and any other status does nothing. An
     * exception in these steps ends the method quietly.
     */
    void handlePayResult(String resultStatus, String resultInfo, String resultUrl) {
        try {
            if("9000".equals(resultStatus)) {
                Toast.makeText(this, 2131361905, 0).show();
                Intent intent = new Intent();
                intent.setClass(this, UserInfoActivity.class);
                intent.setFlags(67108864);
                intent.putExtra("pay_success", true);
                this.startActivity(intent);
                this.finish();
            } else if("6001".equals(resultStatus) || "4000".equals(resultStatus)) {
                Toast.makeText(this, 2131361906, 0).show();
                return;
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Must run after setContentView, because every view is looked up here.
     */
    private void initViews() {
        ActionBar bar = this.getActionBar();
        if(bar != null) {
            bar.hide();
        }

        this.setTitle(R.string.back);
        // referFrom is passed into every order that buildOrderRequest creates.
        this.referFrom = this.getIntent().getStringExtra("payReferFrom");
        // A value of 1 makes exitPage open BandwidthActivity before the page closes.
        this.startFromType = this.getIntent().getIntExtra("xunlei_swjsq_start_from_notification_type", 0);
        this.planGrid = (GridView)this.findViewById(R.id.plans_grid_view);
        this.planAdapter = new PriceAdapter(this);
        this.planGrid.setAdapter(this.planAdapter);
        this.planGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Position 1 is the two-month plan in planNames.
        this.planGrid.setItemChecked(1, true);
        RelativeLayout wxLayout = (RelativeLayout)this.findViewById(R.id.wx_quick_pay);
        RelativeLayout aliLayout = (RelativeLayout)this.findViewById(R.id.alipay);
        RadioButton wxButton = (RadioButton)this.findViewById(R.id.wx_checked);
        RadioButton aliButton = (RadioButton)this.findViewById(R.id.alipay_checked);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        aliButton.setOnClickListener(this);
        this.selectedPay = new PayOptionHolder(this);
        this.selectedPay.payMethod = PayMethod.ALI_PAY;
        this.selectedPay.radioButton = aliButton;
        aliButton.setChecked(true);
        this.payButton = (Button)this.findViewById(R.id.pay_button);
        this.payButton.setOnClickListener(new PayClickListener(this));
    }

    /**
     * Builds an option from the row or radio button that was clicked; a click on a row looks up
     * the radio button inside it. The old button is unchecked before the new one is checked, so
     * only one stays checked.
     */
    private void selectPayOption(View view) {
        PayOptionHolder option = new PayOptionHolder(this);
        if(view.getId() == R.id.wx_quick_pay) {
            option.radioButton = (RadioButton)view.findViewById(R.id.wx_checked);
            option.payMethod = PayMethod.WEIXIN_PAY;
        } else if(view.getId() == R.id.alipay) {
            option.radioButton = (RadioButton)view.findViewById(R.id.alipay_checked);
            option.payMethod = PayMethod.ALI_PAY;
        } else if(view.getId() == R.id.wx_checked) {
            option.radioButton = (RadioButton)view;
            option.payMethod = PayMethod.WEIXIN_PAY;
        } else if(view.getId() == R.id.alipay_checked) {
            option.radioButton = (RadioButton)view;
            option.payMethod = PayMethod.ALI_PAY;
        }

        if(this.selectedPay != null) {
            this.selectedPay.radioButton.setChecked(false);
        }

        this.selectedPay = option;
        this.selectedPay.radioButton.setChecked(true);
    }

    /**
     * Builds the same order as payWithAlipay but starts the checker without arguments.
     */
    void payWithWeixin(int months) {
        MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
        OrderRequest request = PayUtils.buildOrderRequest(user.getUserId(), months, user.getVipType(), this.referFrom);
        (new WeixinInstallChecker(this, request)).start();
    }

    /**
     * Reads keys 1, 2, 6 and 12 to match the four plans. A label joins a Double to a string, so
     * 30.0 shows as ¥30.0. The monthly figure for a yearly price of 148.0 is 12.333…, formatted as
     * 12.3.
     */
    private void updatePriceLabels() {
        priceLabels[0] = "¥" + this.prices.get(1);
        priceLabels[1] = "¥" + this.prices.get(2);
        priceLabels[2] = "¥" + this.prices.get(6);
        priceLabels[3] = "¥" + this.prices.get(12);
        double monthly = ((Double)this.prices.get(12)).doubleValue()/12.0D;
        this.monthlyPrice = new DecimalFormat("0.0").format(monthly);
        this.planAdapter.notifyDataSetChanged();
    }

    /**
     * With start type 1, BandwidthActivity is opened before finishing; any other value just
     * finishes.
     */
    final void exitPage() {
        if(this.startFromType == 1) {
            Intent intent = new Intent();
            intent.setClass(this, BandwidthActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            this.finish();
        }
    }

    /**
     * A click anywhere on the toolbar exits through ExitPageClickListener. The title and the
     * background are applied only when they are non-zero.
     */
    @Override
    protected void initToolbar() {
        this.setTitle(R.string.back);
        this.toolbarLayout = (LinearLayout)this.findViewById(R.id.template_toolbar);
        if(this.toolbarLayout != null) {
            this.toolbarLayout.setOnClickListener(new ExitPageClickListener(this));
            TextView titleView = (TextView)this.toolbarLayout.findViewById(R.id.title_text);
            if(this.titleResId != 0) {
                titleView.setText(this.titleResId);
            }

            if(this.toolbarColor != 0) {
                this.toolbarLayout.setBackgroundColor(this.toolbarColor);
            }
        }

    }

    @Override
    public void onClick(View view) {
        this.selectPayOption(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_vip_page);
        this.initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitPage runs first, and the default key handling still receives the event.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitPage();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Prices are queried again each time the page returns to the foreground, so they follow any
     * change of user or member type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.refreshPrices();
    }

    @Override
    protected void onStart() {
        // Runs before onResume, so the page is labelled, and for an upgrade statusText is found,
        // before the price query starts.
        super.onStart();
        this.updateVipStatus();
    }

    /**
     * Open and upgrade texts come from getPayType, and the renew branch checks type 4. Type 4
     * reaches that check only for an other-account user, because otherwise getPayType gives
     * OPEN_KUAINIAO or UPGRADE_SUPER. For an upgrade, the grid is hidden and the status line is
     * shown and stored; this is the only place statusText is assigned.
     */
    private void updateVipStatus() {
        MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
        if(user != null) {
            TextView vipTypeText = (TextView)this.findViewById(R.id.vip_type);
            if(PayUtils.getPayType(user.getVipType()) == PayType.OPEN_KUAINIAO) {
                vipTypeText.setText("开通白金会员");
            } else if(PayUtils.getPayType(user.getVipType()) == PayType.UPGRADE_SUPER) {
                vipTypeText.setText("升级白金会员");
            } else if(user.getVipType() == 4) {
                vipTypeText.setText("续费钻石会员");
            } else {
                vipTypeText.setText("续费白金会员");
            }

            if(user != null && PayUtils.isUpgradeType(user.getVipType())) {
                this.planGrid.setVisibility(View.GONE);
                this.statusText = (TextView)this.findViewById(R.id.vip_status);
                this.statusText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * With no user, the query uses an empty id and type 3. getPayType maps that to OPEN_KUAINIAO,
     * because there is no user to be VIP.
     */
    final void refreshPrices() {
        MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
        if(user == null) {
            this.userId = "";
            this.vipType = 3;
        } else {
            this.userId = String.valueOf(user.getUserId());
            this.vipType = user.getVipType();
        }

        PayUtils.queryPrice(this.userId, this.vipType, new PriceQueryCallback(this));
    }

    /**
     * Position 0 gives 1 month, 2 gives 6 and 3 gives 12. Position 1, any other position, and -1
     * when nothing is checked all give 2.
     */
    final int getSelectedMonths() {
        int months;
        switch(this.planGrid.getCheckedItemPosition()) {
            case 0:
                months = 1;
                break;
            case 1:
            default:
                months = 2;
                break;
            case 2:
                months = 6;
                break;
            case 3:
                months = 12;
        }

        return months;
    }

}
