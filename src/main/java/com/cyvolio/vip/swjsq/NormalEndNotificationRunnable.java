/*
 * Counterpart of NormalBeginNotificationRunnable: the same speeding notification, sent once the
 * connection is down, with currentBandwidth instead of maxBandwidth and the flag false.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.AppUtils;

class NormalEndNotificationRunnable implements Runnable {
    final BandwidthActivity activity;

    NormalEndNotificationRunnable(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the notification only when the app is in the background, not connected, logged in
        // and unable to upgrade. The login check guards getCurrentUser.
        if (AppUtils.isAppInBackground(activity) && !AccelerateManager.getInstance()
                .isConnected() && UserSessionManager.getInstance().isLoggedIn()
                && !UserSessionManager.getInstance().getCurrentUser().canUpgrade()) {
            // currentBandwidth is read when run() executes, so the value shown is the activity's
            // at that moment.
            NotificationHelper.getInstance(activity).showSpeedingNotification(
                    activity.currentBandwidth, false);
        }
    }
}
