/*
 * Forwards a tap on its view to the bandwidth screen's openVipPage, keeping a strong reference to
 * the activity while attached.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class BandwidthMemberTipClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthMemberTipClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calls the same action as BandwidthLoggedOutTipClickListener.
        activity.openVipPage();
    }
}
