/*
 * Triggers VipPageActivityNew.refreshPrices when any AdapterView item is tapped. Position and id
 * are ignored, so every row starts the same reload.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.view.View;
import android.widget.AdapterView;

class RefreshItemClickListenerNew implements AdapterView.OnItemClickListener {
  final VipPageActivityNew activity;

  RefreshItemClickListenerNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.activity.refreshPrices();
  }
}
