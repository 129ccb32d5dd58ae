package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthStartClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthStartClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    /**
     * The button is disabled before queryBandwidthIfIdle(), so taps while connecting can't start it again.
     */
    @Override
    public void onClick(View view) {
        this.activity.actionButton.setText(R.string.getting_bandwidth_info);
        this.activity.actionButton.setEnabled(false);
        this.activity.queryBandwidthIfIdle();
    }
}
