/*
 * Click handler that opens the registration screen with request code 11, so its result returns to
 * the login activity's onActivityResult under that code.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
  private final LoginActivity activity;

  RegisterClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    Intent intent = new Intent(activity, RegisterActivityNew.class);
    activity.startActivityForResult(intent, 11);
  }
}
