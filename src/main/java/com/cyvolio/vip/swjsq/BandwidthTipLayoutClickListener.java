/*
 * Forwards a tap to the bandwidth screen's openVipPage, the same target as the tip listeners,
 * without reading anything from the tapped view.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthTipLayoutClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthTipLayoutClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to openVipPage on the activity.
        activity.openVipPage();
    }
}
