/*
 * Pairs a payment channel with its radio button; PayClickListener reads payMethod from the
 * activity's selected holder.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.widget.RadioButton;

class PayOptionHolder {
  public PayMethod payMethod;
  public RadioButton radioButton;
  final VipPageActivity activity;
  
  PayOptionHolder(VipPageActivity activity) {
    this.activity = activity;
  }
}
