/*
 * Handles taps on the pay button of VipPageActivityNew, with branches keyed on PayMethodNew. A
 * logged-out user is redirected to LoginActivity. A WeChat choice without the WeChat app ends with
 * a toast. Otherwise payWithAlipay or payWithWeixin is called on the activity. The argument is
 * remainingDays for upgrade-type VIP accounts and the selected month count for everyone else.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.vip.pay.sdk.WeixinInstallChecker;
import com.cyvolio.vip.swjsq.LoginActivity;
import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.UserSessionManager;

class PayClickListenerNew implements View.OnClickListener {
  final VipPageActivityNew activity;

  PayClickListenerNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    if (!UserSessionManager.getInstance().isLoggedIn()) {
      Intent intent = new Intent();
      intent.setClass(this.activity, LoginActivity.class);
      this.activity.startActivity(intent);
      return;
    }
    // Only the WeChat branch needs the app check, and it runs before any payment call so no
    // payment is started without the app. Alipay goes straight on.
    if ((PayMethodNew.WEIXIN_PAY.equals(this.activity.selectedPay.payMethod)) && 
      (!WeixinInstallChecker.isWeixinInstalled(this.activity))) {
      Toast.makeText(this.activity, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
      return;
    }
    int months = this.activity.getSelectedMonths();
    boolean isUpgrade = PayUtils.isUpgradeType(UserSessionManager.getInstance().getCurrentUser().getVipType());
    if (PayMethodNew.ALI_PAY.equals(this.activity.selectedPay.payMethod)) {
      if (isUpgrade) {
        this.activity.payWithAlipay(this.activity.remainingDays);
        return;
      }
      this.activity.payWithAlipay(months);
      return;
    }
    if (PayMethodNew.WEIXIN_PAY.equals(this.activity.selectedPay.payMethod)) {
      if (isUpgrade) {
        this.activity.payWithWeixin(this.activity.remainingDays);
        return;
      }
      this.activity.payWithWeixin(months);
      return;
    }
  }
}
