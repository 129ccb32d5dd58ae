package com.cyvolio.vip.swjsq;

import android.widget.Toast;

/**
 * Dismisses the progress dialog after either outcome. Success refreshes the screen; failure shows
 * the upgrade-failed toast.
 */
class UserInfoCallback2 implements UserInfoCallback {
    final UserInfoActivity activity;

    UserInfoCallback2(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
        Toast.makeText(activity, R.string.upgrade_failed, Toast.LENGTH_SHORT).show();
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(MemberInfo info) {
        activity.refreshUserInfo();
        activity.progressDialog.dismiss();
    }
}
