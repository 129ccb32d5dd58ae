/*
 * Handles a failed recover request. It stops keep-alive and logs the error. It then dispatches
 * errno -1 with the manager's error message as a RECOVER result with no data, and marks the
 * manager disconnected.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvolio.vip.swjsq.log.Utils;

class RecoverErrorListener implements Response.ErrorListener {

    final AccelerateManager owner;
    
    RecoverErrorListener(AccelerateManager accelerateManager) {
        owner = accelerateManager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        KeepAliveServiceStarter.stopKeepAlive();
        Utils.logWarnWithTag(AccelerateManager.TAG, error.toString(), error);
        owner.dispatchResult(-1, owner.getErrorMessage(error), RequestType.RECOVER, null);
        owner.setConnected(false);
    }
}
