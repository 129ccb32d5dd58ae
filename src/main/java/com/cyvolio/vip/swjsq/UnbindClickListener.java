/*
 * Opens the account unbinding screen from the bandwidth screen, tagged with the 01 unbundling
 * value. It starts for a result with request code 102, so the outcome returns to the bandwidth
 * activity.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;

class UnbindClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    UnbindClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, AccountBoundActivity.class);
        intent.putExtra("swjs_android_unbundling",
                "swjs_android_unbundling01");
        activity.startActivityForResult(intent,
                102);
    }
}
