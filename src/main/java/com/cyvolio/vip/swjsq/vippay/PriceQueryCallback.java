/*
 * Handles the answer to a price request made for VipPageActivity. A failure arms the plan grid to
 * retry. A success disarms the grid and passes the result to the upgrade-quota handler or the
 * plain price handler; the activity's vipType decides which handler, and so which cast, applies.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.widget.Toast;

import com.cyvolio.vip.swjsq.R;

class PriceQueryCallback implements PayCallback {
  final VipPageActivity activity;

  PriceQueryCallback(VipPageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onResult(Object result, int status) {
    // A nonzero status shows a short toast, and grid item taps then retry the price request.
    if (status != 0) {
      Toast.makeText(this.activity, R.string.get_price_error, Toast.LENGTH_SHORT).show();
      this.activity.planGrid.setOnItemClickListener(new RetryItemClickListener(this));
      return;
    }
    // Removes any retry listener left by an earlier failure, so plan taps stop re-requesting
    // prices once a price has arrived.
    this.activity.planGrid.setOnItemClickListener(null);
    // The cast follows vipType; a result of the other class throws ClassCastException.
    if (PayUtils.isUpgradeType(this.activity.vipType)) {
      this.activity.applyQuotaStatus((UpgradePriceInfo)result);
      return;
    }
    this.activity.applyPriceResult((PriceResult)result);
  }
}
