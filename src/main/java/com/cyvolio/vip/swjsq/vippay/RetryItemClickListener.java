/*
 * On any item tap, reloads prices through the activity held by a PriceQueryCallback, ignoring
 * which row was tapped.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.view.View;
import android.widget.AdapterView;

class RetryItemClickListener implements AdapterView.OnItemClickListener {
  final PriceQueryCallback callback;

  RetryItemClickListener(PriceQueryCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.callback.activity.refreshPrices();
  }
}
