/*
 * Filters on the connectivity action itself, so any other broadcast it receives is dropped. The
 * actual network inspection is left wholly to the speed test screen's checkNetwork, which runs on
 * every such change.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Re-checks the speed test screen's network state on each connectivity change.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final SpeedTestActivity activity;

    NetworkChangeReceiver(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            activity.checkNetwork();
        }
    }
}
