/*
 * Forwards payment status callbacks to the activity's handler, so handlePayResult runs on that
 * handler's thread rather than the caller's.
 */
package com.cyvolio.vip.swjsq.vippay;

import com.cyvolio.vip.pay.sdk.PayStatusCallback;

class PayStatusListener implements PayStatusCallback {
  final VipPageActivity activity;

  PayStatusListener(VipPageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPayStatus(String first, String second, String third) {
    this.activity.handler.post(new PayStatusRunnable(this, first, second, third));
  }
}
