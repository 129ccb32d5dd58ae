/*
 * Does the same as BandwidthLoggedOutTipClickListener and BandwidthMemberTipClickListener, so
 * changing openVipPage changes all three taps at once.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * Hands the tap straight to openVipPage(). It holds the activity for as long as the view keeps it.
 */
class BandwidthNoUserTipClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthNoUserTipClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openVipPage();
    }
}
