/*
 * Entry to the account screen from the bandwidth screen: a user who is not logged in is sent to
 * login, otherwise UserInfoActivity starts for a result with request code 104.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;

class UserInfoEntryClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    UserInfoEntryClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!UserSessionManager.getInstance().isLoggedIn()) {
            activity.openLogin();
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, UserInfoActivity.class);
            activity.startActivityForResult(intent, 104);
        }
    }
}
