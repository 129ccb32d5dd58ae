/*
 * Handles taps on the pay button of VipPageActivity. A logged-out user is sent to LoginActivity.
 * If WeChat pay is chosen but WeChat is not installed, a toast is shown and nothing else happens.
 * Otherwise the activity starts an Alipay or WeChat payment. Upgrade-type VIP accounts are charged
 * for the activity's remainingDays, and all other accounts for the months selected on the page.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvolio.vip.pay.sdk.WeixinInstallChecker;
import com.cyvolio.vip.swjsq.LoginActivity;
import com.cyvolio.vip.swjsq.R;
import com.cyvolio.vip.swjsq.UserSessionManager;

class PayClickListener implements View.OnClickListener {
  final VipPageActivity activity;

  PayClickListener(VipPageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    // Login is checked first, so the current user's VIP type is only read once a session exists.
    if (!UserSessionManager.getInstance().isLoggedIn()) {
      Intent intent = new Intent();
      intent.setClass(this.activity, LoginActivity.class);
      this.activity.startActivity(intent);
      return;
    }
    if ((PayMethod.WEIXIN_PAY.equals(this.activity.selectedPay.payMethod)) && 
      (!WeixinInstallChecker.isWeixinInstalled(this.activity))) {
      Toast.makeText(this.activity, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
      return;
    }
    int months = this.activity.getSelectedMonths();
    boolean isUpgrade = PayUtils.isUpgradeType(UserSessionManager.getInstance().getCurrentUser().getVipType());
    if (PayMethod.ALI_PAY.equals(this.activity.selectedPay.payMethod)) {
      if (isUpgrade) {
        this.activity.payWithAlipay(this.activity.remainingDays);
        return;
      }
      this.activity.payWithAlipay(months);
      return;
    }
    if (PayMethod.WEIXIN_PAY.equals(this.activity.selectedPay.payMethod)) {
      if (isUpgrade) {
        this.activity.payWithWeixin(this.activity.remainingDays);
        return;
      }
      this.activity.payWithWeixin(months);
      return;
    }
  }
}
