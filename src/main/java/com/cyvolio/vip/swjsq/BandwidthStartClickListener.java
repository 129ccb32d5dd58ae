package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthStartClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthStartClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    /**
     * The button is disabled before startUpgrade(), so taps while connecting can't start it again.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.actionButton.setText(R.string.bandwidth_connecting);
        this.activity.actionButton.setEnabled(false);
        this.activity.startUpgrade();
    }
}
