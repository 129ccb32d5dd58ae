/*
 * Stop button handler that restores bandwidth directly, without the login check or confirmation
 * dialog used by the disconnect handler.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthStopClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthStopClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.recoverBandwidth();
    }
}
