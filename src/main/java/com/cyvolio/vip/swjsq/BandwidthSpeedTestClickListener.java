/*
 * Forwards taps to the bandwidth screen's openSpeedTest and keeps no state besides the activity,
 * so one instance can serve several views.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * Hands the tap straight to openSpeedTest(). It holds the activity as long as the view does.
 */
class BandwidthSpeedTestClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthSpeedTestClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openSpeedTest();
    }
}
