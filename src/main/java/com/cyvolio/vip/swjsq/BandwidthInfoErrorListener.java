/*
 * Handles a failed bandwidth-info request. It dispatches errno -1 with the error message, then
 * tells any status listener that no bandwidth info is available. It also clears upgrade capability
 * and resets the querying state.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * {@link Response.ErrorListener} used for bandwidth info requests.
 */
class BandwidthInfoErrorListener implements Response.ErrorListener {

    final AccelerateManager owner;

    BandwidthInfoErrorListener(AccelerateManager accelerateManager) {
        owner = accelerateManager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dispatchResult(-1, error.getMessage(), RequestType.GET_BANDWIDTH_INFO, null);
        if (owner.statusListener != null) {
            owner.statusListener.onBandwidthInfo(null);
        }
        owner.setCanUpgrade(false);
        // Clearing bandwidthQuerying and bandwidthRetryCount lets the next bandwidth query start
        // again with zero retries.
        owner.bandwidthQuerying = false;
        owner.bandwidthRetryCount = 0;
    }
}
