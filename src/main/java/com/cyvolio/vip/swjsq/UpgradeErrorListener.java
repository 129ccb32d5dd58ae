package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * {@link Response.ErrorListener} used for upgrade requests, ({@link RequestType#UPGRADE}).
 */
class UpgradeErrorListener implements Response.ErrorListener {

    UpgradeErrorListener(AccelerateManager accelerateManager) {
        owner = accelerateManager;
    }
    
    final AccelerateManager owner;

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.appendLog("receive upgrade error:" + error.toString());
        owner.setConnected(false);
        KeepAliveServiceStarter.stopKeepAlive();
        owner.dispatchResult(-1, owner.getErrorMessage(error), RequestType.UPGRADE, null);
        // Transport errors are never retried here; clearing upgradeRetryCount gives the next upgrade its
        // single retry again.
        owner.upgradeRetryCount = 0;
    }
}
