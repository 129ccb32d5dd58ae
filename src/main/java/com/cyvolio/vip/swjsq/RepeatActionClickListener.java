package com.cyvolio.vip.swjsq;

import android.view.View;

class RepeatActionClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    RepeatActionClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calls the same action as SecondActionClickListener.
        activity.openVipPage();
    }
}
