/*
 * Transport failures of a log report are only written to the local log; the report is dropped and
 * no listener is told.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvolio.vip.swjsq.log.Utils;

class ReportLogErrorListener implements Response.ErrorListener {
    final AccelerateManager owner;
    
    ReportLogErrorListener(AccelerateManager manager) {
        owner = manager;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        Utils.logInfoWithTag(AccelerateManager.TAG, "report log fail, " + error.toString());
    }
}
