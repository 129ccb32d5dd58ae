package com.cyvolio.vip.swjsq;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    LogoutClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click only starts the logout; LogoutFinishCallback holds all result handling.
        UserSessionManager.getInstance().logout(
                new LogoutFinishCallback(this));
    }
}
