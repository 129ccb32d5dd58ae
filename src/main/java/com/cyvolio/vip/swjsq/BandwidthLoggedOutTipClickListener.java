/*
 * Turns a tap on its view into the bandwidth screen's VIP page action, keeping a strong reference
 * to the activity meanwhile.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthLoggedOutTipClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthLoggedOutTipClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to openVipPage on the activity.
        activity.openVipPage();
    }
}
