package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.analytics.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

class BandwidthInfoCallback implements Response.Listener<JSONObject> {
    final AccelerateManager owner;
    
    BandwidthInfoCallback(AccelerateManager manager) {
        this.owner = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logDebugWithTag(AccelerateManager.TAG, "BandwidthModel.java->getBandwidthInfo response=" + response.toString());

        try {
            int errno = response.getInt("errno");
            String message = response.getString("message");

            final AccelerationStatus state;
            
            if (errno == 0) {
                state = new AccelerationStatus();
                //成功获取
                state.bandwidth = new Bandwidth();
                state.maxBandwidth = new Bandwidth();
                
                state.state = response.getInt("can_upgrade");
                owner.setCanUpgrade(state.state == 1);

                // Bandwidth
                state.bandwidth.downstream = response.getJSONObject("bandwidth").getLong("downstream");
                // Max Bandwidth
                state.maxBandwidth.downstream = response.getJSONObject("max_bandwidth").getLong("downstream");
                state.maxBandwidth.upstream = response.getJSONObject("max_bandwidth").getLong("upstream");
                state.province = response.getString("province");
                state.provinceName = response.getString("province_name");
                state.sp = response.getString("sp");
                state.spName = response.getString("sp_name");
                state.dialAccount = response.getString("dial_account");
                
                owner.saveDialAccount(state.dialAccount);
                owner.province = state.province;
                owner.sp = state.sp;
                
                if (owner.statusListener != null) {
                    owner.statusListener.onBandwidthInfo(state);
                }
                
                EventReporter.reportBandwidth(ApplicationSwjsq.getInstance(), state);
            } else {
                if (errno == 812) {
                    // Keep the existing connection alive
                    KeepAliveServiceStarter.startKeepAlive();
                    owner.setConnected(true);
                    if(!UserSessionManager.getInstance().isLoggedIn() || UserSessionManager.getInstance().getCurrentUser().canUpgrade()){
                        owner.setAccelerating(true);
                    }
                    owner.keepAlive(true);
                    state = null;
                } else if (errno == 711) {
                    if (owner.bandwidthRetryCount++ < 1) {
                        new Handler().postDelayed(new BandwidthLongRetryTask(this), 10 * 1000L);
                        return;
                    }
                    state = null;
                    if (owner.statusListener != null) {
                        owner.statusListener.onBandwidthInfo(null);
                    }
                } else if (errno == 520) {
                    state = null;
                    owner.setCanUpgrade(false);
                    if (owner.statusListener != null) {
                        owner.statusListener.onBandwidthInfo(null);
                    }
                } else {
                    if (owner.bandwidthRetryCount++ < 1) {
                        // Retry once after 2 seconds
                        new Handler().postDelayed(new BandwidthShortRetryTask(this), 2 * 1000L);
                        return;
                    }
                    state = null;
                    if (owner.statusListener != null) {
                        owner.statusListener.onBandwidthInfo(null);
                    }
                }
            }

            owner.dispatchResult(errno, message, RequestType.GET_BANDWIDTH_INFO, state);

        } catch (JSONException e) {
            e.printStackTrace();
            owner.dispatchResult(-1, e.getMessage(), RequestType.GET_BANDWIDTH_INFO, null);
            if (owner.statusListener != null) {
                owner.statusListener.onBandwidthInfo(null);
            }
            owner.setCanUpgrade(false);
        }
        
        owner.bandwidthQuerying = false;
        // Reset count
        owner.bandwidthRetryCount = 0;
    }
}
