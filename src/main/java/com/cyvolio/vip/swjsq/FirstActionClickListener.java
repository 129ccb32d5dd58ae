package com.cyvolio.vip.swjsq;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    FirstActionClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to openVipPage on the activity.
        activity.openVipPage();
    }
}
