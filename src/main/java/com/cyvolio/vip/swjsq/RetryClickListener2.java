package com.cyvolio.vip.swjsq;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {
    final BandwidthActivity activity;

    RetryClickListener2(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Delegates to startUpgrade, passing "onClick" as a label.
        activity.startUpgrade("onClick");
    }
}
