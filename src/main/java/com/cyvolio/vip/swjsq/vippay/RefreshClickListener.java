/*
 * Reloads VipPageActivity's prices on a tap by calling refreshPrices, whatever view was clicked.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
  final VipPageActivity activity;

  RefreshClickListener(VipPageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    this.activity.refreshPrices();
  }
}
