/*
 * Checks its conditions at the moment run() executes, not when the task was created, and then
 * shows the speeding notification with the screen's maxBandwidth. The true flag sets it apart from
 * NormalEndNotificationRunnable, which passes false.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.AppUtils;

class NormalBeginNotificationRunnable implements Runnable {
    final BandwidthActivity activity;

    NormalBeginNotificationRunnable(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void run() {
        // isLoggedIn() is checked before getCurrentUser(), so the user is only fetched while
        // logged in.
        if (AppUtils.isAppInBackground(this.activity) && AccelerateManager.getInstance().isConnected() && UserSessionManager.getInstance().isLoggedIn() && !UserSessionManager.getInstance().getCurrentUser().canUpgrade()) {
            // Only users who cannot upgrade (entitled members) who are connected and in the background get this.
            NotificationHelper.getInstance(this.activity).showSpeedingNotification(this.activity.maxBandwidth, true);
        }
    }
}
