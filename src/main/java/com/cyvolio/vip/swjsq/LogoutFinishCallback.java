/*
 * Reaches the screen through the activity field of the LogoutClickListener that created it, and
 * both toasts use that activity as their context.
 */
package com.cyvolio.vip.swjsq;

import android.widget.Toast;

/**
 * On success the activity finishes after the toast. On error only a toast is shown and the
 * activity stays open.
 */
class LogoutFinishCallback implements LogoutCallback {
    final LogoutClickListener parent;

    LogoutFinishCallback(LogoutClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(parent.activity, R.string.logout_success, Toast.LENGTH_SHORT)
                .show();
        // A toast is not tied to the activity window, so it stays visible after finish().
        parent.activity.finish();
    }

    @Override
    public void onError(MemberException e) {
        Toast.makeText(parent.activity, R.string.logout_error, Toast.LENGTH_SHORT)
                .show();
    }
}
