/*
 * Click handler that finishes the login activity it was given, which closes that screen whichever
 * view was clicked.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
  private final LoginActivity activity;

  CloseClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.finish();
  }
}
