/*
 * Starts the bandwidth screen's trial flow on each tap without reading the tapped view, so every
 * click sends the same label.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthTrialClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthTrialClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to startTrial, passing "onClick" as a label.
        activity.startTrial("onClick");
    }
}
