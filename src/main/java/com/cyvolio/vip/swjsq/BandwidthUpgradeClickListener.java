/*
 * Starts the bandwidth screen's upgrade flow on each tap without reading the tapped view, so every
 * click carries the same label.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthUpgradeClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthUpgradeClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Delegates to startUpgrade, passing "onClick" as a label.
        activity.startUpgrade("onClick");
    }
}
