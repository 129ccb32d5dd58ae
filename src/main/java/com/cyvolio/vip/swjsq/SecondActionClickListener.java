package com.cyvolio.vip.swjsq;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    SecondActionClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates to performSecondAction on the activity.
        activity.performSecondAction();
    }
}
