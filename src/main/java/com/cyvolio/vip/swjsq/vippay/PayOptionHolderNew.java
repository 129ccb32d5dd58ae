/*
 * Pairs a PayMethodNew channel with its radio button; PayClickListenerNew reads payMethod from the
 * selected holder.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.widget.RadioButton;

class PayOptionHolderNew {
  public PayMethodNew payMethod;
  public RadioButton radioButton;
  final VipPageActivityNew activity;
  
  PayOptionHolderNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
}
