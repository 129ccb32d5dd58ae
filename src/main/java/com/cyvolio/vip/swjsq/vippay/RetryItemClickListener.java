package com.cyvolio.vip.swjsq.vippay;

import android.view.View;
import android.widget.AdapterView;

/**
 * Set on the grid after a failed price load; a tap on any position refetches prices.
 */
class RetryItemClickListener implements AdapterView.OnItemClickListener {
  final PriceQueryCallback outer;

  RetryItemClickListener(PriceQueryCallback outer) {
    this.outer = outer;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.outer.activity.refreshPrices();
  }
}
