/*
 * Logs the outcome of a log-service POST; nothing is retried or dispatched. This endpoint's text
 * is read from the msg key, while the other endpoints use message.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class ReportLogCallback implements Response.Listener<JSONObject> {
    
    final AccelerateManager owner;
    
    ReportLogCallback(AccelerateManager manager) {
        owner = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A body without errno or msg is dropped by the empty catch without any log line.
        try {
            int errno = response.getInt("errno");
            String msg = response.getString("msg");
            
            if (errno != 0) {
                Utils.logInfoWithTag(AccelerateManager.TAG, "report log fail, " + errno + " " + msg);
            } else {
                Utils.logDebugWithTag(AccelerateManager.TAG, "report log success");
            }
        } catch (JSONException e) {

        }
    }
}
