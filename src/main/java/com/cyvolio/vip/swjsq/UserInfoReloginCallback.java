/*
 * Reads the activity's progressDialog on both paths, so that field must be set before the login is
 * started.
 */
package com.cyvolio.vip.swjsq;

import android.widget.Toast;

/**
 * Dismisses the progress dialog after either outcome. Success refreshes the screen; failure shows
 * the refresh-failed toast.
 */
class UserInfoReloginCallback implements LoginCallback {
    final UserInfoActivity activity;

    UserInfoReloginCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
        Toast.makeText(activity, R.string.refresh_userinfo_error, Toast.LENGTH_SHORT).show();
        activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(MemberInfo info) {
        // The refresh runs before the dialog closes, so the updated screen is in place when the
        // dialog goes away.
        activity.refreshUserInfo();
        activity.progressDialog.dismiss();
    }
}
