/*
 * Handles transport failures of a keep-alive request. The failure counter is cleared, so these
 * never count toward KeepAliveCallback's four absorbed failures. The mapped error text is
 * dispatched with errno -1 and the network receiver is flagged to retry.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvolio.vip.swjsq.log.Utils;

class KeepAliveErrorListener implements Response.ErrorListener {
    final AccelerateManager owner;
    
    KeepAliveErrorListener(AccelerateManager manager) {
        owner = manager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        owner.keepAliveFailCount = 0;
        owner.dispatchResult(-1, owner.getErrorMessage(error), RequestType.KEEP_ALIVE, null);
        Utils.logWarnWithTag(AccelerateManager.TAG, error.toString(), error);
        owner.networkReceiver.markNeedRetry();
    }
}
