package com.cyvolio.vip.swjsq;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    LogoutClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click only registers LogoutCallback2, which holds all result handling.
        UserSessionManager.getInstance().setLogoutCallback(
                new LogoutCallback2(this));
    }
}
