/*
 * Reacts to connectivity broadcasts for the bandwidth screen. It uses the activity's
 * portalRequeryNeeded flag to remember that the network left type 5. When type 5 returns, the
 * portal query is reset and started once, and it is skipped while a query is already running.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthNetworkReceiver extends BroadcastReceiver {
    final BandwidthActivity activity;

    BandwidthNetworkReceiver(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored entirely, including the state refresh below.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int type = Utils.getNetworkType(activity);
            // Type 5 is the only type that may re-query the portal. Any other type marks the
            // network as disconnected.
            if (5 == type) {
                // Only query portal again if the previous network was of another type
                if (!AccelerateManager.getInstance().isPortalQuerying()
                        && activity.portalRequeryNeeded) {
                    AccelerateManager.getInstance().resetAndQueryPortal();
                    // Cleared only after a query starts, so a broadcast that arrives during a
                    // running query keeps the flag set and retries on the next one.
                    activity.portalRequeryNeeded = false;
                }
            } else {
                activity.portalRequeryNeeded = true;
            }
            // Runs for every connectivity broadcast, whatever the type.
            activity.refreshInitialState();
        }
    }
}
