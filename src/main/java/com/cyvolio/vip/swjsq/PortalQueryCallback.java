/*
 * Handles the /v2/queryportal response. Any parseable response is dispatched as a PORTAL result
 * first. errno 0 also rebuilds BASE_URL from the returned interface and starts the bandwidth
 * query; other errno values end the round without a retry and leave portalReady as it was.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class PortalQueryCallback implements Response.Listener<JSONObject> {
    final AccelerateManager owner;
    
    PortalQueryCallback(AccelerateManager manager) {
        owner = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logDebugWithTag(AccelerateManager.TAG, "BandwidthModel.java->queryPortal response=" + response.toString());

        try {
            int errno = response.getInt("errno");
            String message = response.getString("message");

            Utils.logDebugWithTag(AccelerateManager.TAG, "----quertPotal error = " + errno);
            owner.dispatchResult(errno, message, RequestType.PORTAL, null);

            if (errno == 0) {
                String interface_ip = response.getString("interface_ip");
                String interface_port = response.getString("interface_port");

                AccelerateManager.BASE_URL = "http://";
                StringBuffer baseUrlBuffer = new StringBuffer();
                baseUrlBuffer.append(AccelerateManager.BASE_URL).append(interface_ip).append(":").append(interface_port);
                AccelerateManager.BASE_URL = baseUrlBuffer.toString();

                // Must follow the BASE_URL update, because queryBandwidth() builds its URL from it
                // immediately.
                owner.portalReady = true;
                owner.queryBandwidth();
            }
            return;
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            // Runs on both the return path and the exception path.
            owner.portalQuerying = false;
        }

        // Response could not be parsed: retry after a delay
        owner.portalReady = false;
        owner.portalRetryCount--;
        // The attempt is counted before the retry is posted, so once the count reaches zero the
        // retried queryPortal() reports -1 instead of sending.
        new Handler().postDelayed(new PortalQueryRetryTask(this), 2 * 1000);
    }
}
