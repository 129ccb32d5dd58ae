/*
 * Handles the reply to a recover request and stops keep-alive as soon as the reply arrives. With
 * errno 0 and a bandwidth object, it builds a BandwidthResult, stores province and sp on the
 * manager, and reports how long acceleration lasted. Every parsed reply then marks the manager
 * disconnected and dispatches errno, message and the result, which is null in all other cases. A
 * JSON failure dispatches -1 instead.
 */
package com.cyvolio.vip.swjsq;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.analytics.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

class RecoverResponseListener implements Response.Listener<JSONObject> {

    final AccelerateManager owner;
    
    RecoverResponseListener(AccelerateManager accelerateManager) {
        owner = accelerateManager;
    }
    
    @Override
    public void onResponse(JSONObject response) {
        Utils.logDebugWithTag(AccelerateManager.TAG, "recover response=" + response.toString());
        
        // 停掉保活服务
        KeepAliveServiceStarter.stopKeepAlive();
        
        BandwidthResult data;
        try {
            int errno = response.getInt("errno");
            String message = response.getString("message");
            if (errno == 0) {
                // isNull is true both for a missing key and for JSON null. Once bandwidth is
                // present, a missing province, sp or dial_account throws JSONException and goes to
                // the catch.
                if (!response.isNull("bandwidth")) {
                    data = new BandwidthResult();
                    data.bandwidth = new Bandwidth();
                    data.bandwidth.downstream = response.getJSONObject("bandwidth")
                            .getLong("downstream");
                    data.bandwidth.upstream = response.getJSONObject("bandwidth").getLong(
                            "upstream");
                    data.province = response.getString("province");
                    data.provinceName = response.getString("province_name");
                    data.sp = response.getString("sp");
                    data.spName = response.getString("sp_name");
                    data.dialAccount = response.getString("dial_account");
                    owner.province = data.province;
                    owner.sp = data.sp;
                    
                    // 加速结束，上报加速时长
                    long accelerateTime = (System.currentTimeMillis()-owner.speedUpStartTime)/1000;
                    owner.speedUpStartTime = -1;
                    EventReporter.reportSpeedUpDuration(ApplicationSwjsq.getInstance(), owner.province, owner.sp, (int)accelerateTime);
                } else {
                    data = null;
                }
                
            } else {
                data = null;
            }
            owner.setConnected(false);
            KeepAliveServiceStarter.stopKeepAlive();
            owner.dispatchResult(errno, message, RequestType.RECOVER, data);
        } catch (JSONException e) {
            Utils.logErrorWithTag(AccelerateManager.TAG, "recover fail: " + e.toString(), e);
            owner.dispatchResult(-1, owner.getErrorMessage(e), RequestType.RECOVER, null);
            owner.setConnected(false);
            KeepAliveServiceStarter.stopKeepAlive();
        }
    }
}
