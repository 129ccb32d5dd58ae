/*
 * Calls refreshPrices on VipPageActivityNew for any click, ignoring which view fired it.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.view.View;

class RefreshClickListenerNew implements View.OnClickListener {
  final VipPageActivityNew activity;

  RefreshClickListenerNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    this.activity.refreshPrices();
  }
}
