/*
 * Only logs and changes no state. The log line shows whatever the application's getNetworkState
 * returns at the moment of the broadcast.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * The application's connectivity receiver: logs the network state on each change.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String tag = ConnectivityChangeReceiver.class.getSimpleName();
    final ApplicationSwjsq app;

    ConnectivityChangeReceiver(ApplicationSwjsq app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every broadcast delivered to this receiver
        // produces a log line.
        Utils.logDebugWithTag(tag, "network changed: " + app.getNetworkState());
    }
}
