/*
 * Starts a login for the tapped entry of the login list. Any current user is logged out first, the
 * login status is set to 1 to mark a login in progress, and the entry's icon resource picks the
 * route. Social entries open ThreeLoginActivity with a name extra under request code 100, while
 * the device entry logs in directly. In every case the login button is then disabled and loading
 * is shown.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ThreeLoginItemClickListener implements AdapterView.OnItemClickListener {
  private final LoginActivity activity;

  ThreeLoginItemClickListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (UserSessionManager.getInstance().isLoggedIn()) {
      // Logout is started with no callback, so its result is not awaited before the new login
      // begins.
      UserSessionManager.getInstance().logout(null);
    }

    // The member callbacks reset this to 0 when a login result arrives.
    UserSessionManager.getInstance().setLoginStatus(1);

    // Routing is by icon resource id, so entries that share an icon take the same route, and an
    // unknown icon starts nothing but still disables the button and shows loading.
    switch (activity.loginItems.get(position).iconRes) {
      case R.drawable.ic_qq: {
        Intent intent = new Intent();
        intent.setClass(activity, ThreeLoginActivity.class);
        intent.putExtra("three_login_name", "qq");
        activity.startActivityForResult(intent, 100);
        break;
      }
      case R.drawable.ic_renren: {
        Intent intent = new Intent();
        intent.setClass(activity, ThreeLoginActivity.class);
        intent.putExtra("three_login_name", "renren");
        activity.startActivityForResult(intent, 100);
        break;
      }
      case R.drawable.ic_weibo: {
        Intent intent = new Intent();
        intent.setClass(activity, ThreeLoginActivity.class);
        intent.putExtra("three_login_name", "sina");
        activity.startActivityForResult(intent, 100);
        break;
      }
      case R.drawable.ic_device: {
        UserSessionManager.getInstance().loginWithDevice(activity.loginCallback);
        break;
      }
    }

    activity.loginButton.setEnabled(false);
    activity.loginButton.setText("登录中");
    activity.showLoading();
  }
}
