/*
 * Carries the three status strings from PayStatusListener through the handler queue. When run, it
 * passes them unchanged and in the same order to the activity's handlePayResult.
 */
package com.cyvolio.vip.swjsq.vippay;

class PayStatusRunnable implements Runnable {
  final PayStatusListener outer;
  final String first;
  final String second;
  final String third;

  PayStatusRunnable(PayStatusListener outer, String first, String second, String third) {
    this.outer = outer;
    this.first = first;
    this.second = second;
    this.third = third;
  }
  
  @Override
  public void run() {
    this.outer.activity.handlePayResult(this.first, this.second, this.third);
  }
}
