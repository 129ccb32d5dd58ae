/*
 * Checks its conditions when run() executes, then shows the upgrade notification with the screen's
 * currentBandwidth and the flag false. Unlike the Normal runnables it needs no login and never
 * reads the current user.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.AppUtils;

class TryEndNotificationRunnable implements Runnable {
    final BandwidthActivity activity;

    TryEndNotificationRunnable(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void run() {
        // Shows the upgrade notification only in the background, and only while neither connected
        // nor accelerating.
        if (AppUtils.isAppInBackground(this.activity) && !AccelerateManager.getInstance().isConnected() && !AccelerateManager.getInstance().isAccelerating()) {
            NotificationHelper.getInstance(this.activity).showUpgradeNotification(this.activity.currentBandwidth, false);
        }
    }
}
