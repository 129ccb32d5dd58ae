package com.cyvolio.vip.swjsq;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    SecondActionClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to openVipPage on the activity.
        activity.openVipPage();
    }
}
