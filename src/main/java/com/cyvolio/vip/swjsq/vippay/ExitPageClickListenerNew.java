/*
 * Keeps the VipPageActivityNew given to its constructor, so that every view this listener is set
 * on ends that activity's page; the clicked view is never read.
 */
package com.cyvolio.vip.swjsq.vippay;

import android.view.View;

/**
 * Any click leaves the page through exitPage, whichever view fired it.
 */
class ExitPageClickListenerNew implements View.OnClickListener {
  final VipPageActivityNew activity;

  ExitPageClickListenerNew(VipPageActivityNew activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    this.activity.exitPage();
  }
}
