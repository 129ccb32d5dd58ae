/*
 * Handles transport failures of the try-info query without retrying. Acceleration is switched off,
 * the keep-alive service is stopped, the mapped error text is dispatched with errno -1 and the
 * retry counter is cleared.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvolio.vip.swjsq.log.Utils;

class TryInfoErrorListener implements Response.ErrorListener {
    final AccelerateManager owner;
    
    TryInfoErrorListener(AccelerateManager manager) {
        owner = manager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        owner.setAccelerating(false);
        KeepAliveServiceStarter.stopKeepAlive();
        Utils.logWarnWithTag(AccelerateManager.TAG, error.toString(), error);

        owner.dispatchResult(-1, owner.getErrorMessage(error), RequestType.GET_TRY_INFO, null);

        // Reset count
        owner.tryInfoRetryCount = 0;
    }
}
