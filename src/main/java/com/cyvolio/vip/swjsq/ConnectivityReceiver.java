/*
 * Watches connectivity broadcasts and counts needed keep-alive retries for the owning
 * AccelerateManager. Each markNeedRetry call adds one to the count, and the sixth call stops
 * keep-alive, marks the manager disconnected and resets the count. A change to network type 5
 * restarts keep-alive only when retries were pending. Any other type disconnects and stops
 * keep-alive at once.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * BroadcastReceiver to monitor network changes.
 *
 * @see BroadcastReceiver
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final AccelerateManager owner;
    private final int maxRetries;
    private int retryCount;

    ConnectivityReceiver(AccelerateManager instance) {
        owner = instance;
        maxRetries = 5;
    }

    /**
     * For example, calls one to five leave retryCount at 1 to 5. The sixth call makes it 6, which
     * exceeds maxRetries of 5, so keep-alive stops and the count returns to 0.
     */
    public void markNeedRetry() {
        ++retryCount;
        if (retryCount > maxRetries) {
            KeepAliveServiceStarter.stopKeepAlive();
            owner.setConnected(false);
            retryCount = 0;
        }
        Utils.logDebugWithTag(AccelerateManager.TAG, "-------setNeedRetry needRetry = "
                + retryCount);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            int type = Utils.getNetworkType(context);

            // 5: wifi
            if (type == 5) {
                // The restart happens only when retryCount is above zero, so a keep-alive that
                // never failed is left running. The count is cleared first so a new failure run
                // starts again at one.
                if (retryCount > 0) {
                    retryCount = 0;
                    KeepAliveServiceStarter.restartKeepAlive();
                    Utils.logDebugWithTag(AccelerateManager.TAG, "-------wifi connected, restart keepAlive");
                }
            } else {
                owner.setConnected(false);
                KeepAliveServiceStarter.stopKeepAlive();
            }
        }

    }
}
