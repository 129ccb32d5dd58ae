/*
 * Click handler that asks the login activity, through its openUrl method, to open a fixed
 * password-recovery web page, whatever view was clicked.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

final class ForgotPasswordClickListener implements View.OnClickListener {
  private final LoginActivity activity;

  ForgotPasswordClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    activity.openUrl("http://security.example/password_find.html");
  }
}
