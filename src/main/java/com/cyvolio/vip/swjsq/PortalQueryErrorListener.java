/*
 * Handles transport failures of the portal query with the same bookkeeping as a parse failure: not
 * ready, one attempt used, querying cleared, retry in 2 s. No PORTAL result is dispatched here;
 * that happens only when queryPortal() finds the attempts used up.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PortalQueryErrorListener implements Response.ErrorListener {
    final AccelerateManager owner;
    
    PortalQueryErrorListener(AccelerateManager manager) {
        owner = manager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        owner.portalReady = false;
        owner.portalRetryCount--;
        owner.portalQuerying = false;

        new Handler().postDelayed(new PortalQueryDelayedRetry(this), 2 * 1000);
    }
}
