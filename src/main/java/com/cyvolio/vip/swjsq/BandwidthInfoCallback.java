/*
 * Handles the /v2/bandwidth response. On errno 0 it parses an AccelerationStatus, saves the dial
 * account and location into the manager and notifies the status listener. Known error codes take a
 * fixed action; others get one delayed retry. Every path that does not return early reports
 * through dispatchResult, then clears bandwidthQuerying and the retry counter.
 */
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

            final AccelerationStatus status;
            
            if (errno == 0) {
                status = new AccelerationStatus();
                //成功获取
                status.bandwidth = new Bandwidth();
                status.maxBandwidth = new Bandwidth();
                
                // Any missing or mistyped key from here on throws JSONException and lands in the
                // catch, which forces canUpgrade false even if it was just set true.
                status.state = response.getInt("can_upgrade");
                owner.setCanUpgrade(status.state == 1);

                // Bandwidth
                status.bandwidth.downstream = response.getJSONObject("bandwidth").getLong("downstream");
                // Max Bandwidth
                status.maxBandwidth.downstream = response.getJSONObject("max_bandwidth").getLong("downstream");
                status.maxBandwidth.upstream = response.getJSONObject("max_bandwidth").getLong("upstream");
                status.province = response.getString("province");
                status.provinceName = response.getString("province_name");
                status.sp = response.getString("sp");
                status.spName = response.getString("sp_name");
                status.dialAccount = response.getString("dial_account");
                
                // Persisted so that later upgrade, recover and keep-alive URLs carry dial_account.
                owner.saveDialAccount(status.dialAccount);
                owner.province = status.province;
                owner.sp = status.sp;
                
                if (owner.statusListener != null) {
                    owner.statusListener.onBandwidthInfo(status);
                }
                
                EventReporter.reportBandwidth(ApplicationSwjsq.getInstance(), status);
            } else {
                // errno 812 takes the connected path. It starts the keep-alive service and sets
                // connected, and sets accelerating only if no user is logged in or the current
                // user canUpgrade(). It then sends a keep-alive that asks for client_type.
                if (errno == 812) {
                    // Keep the existing connection alive
                    KeepAliveServiceStarter.startKeepAlive();
                    owner.setConnected(true);
                    if(!UserSessionManager.getInstance().isLoggedIn() || UserSessionManager.getInstance().getCurrentUser().canUpgrade()){
                        owner.setAccelerating(true);
                    }
                    owner.keepAlive(true);
                    status = null;
                } else if (errno == 711) {
                    // Post-increment: with the counter at 0 the check passes, the counter becomes
                    // 1 and a retry is posted 10 s later. The early return skips the reset, so a
                    // second failure sees 1 and reports null. The 2 s branch below shares this
                    // counter.
                    if (owner.bandwidthRetryCount++ < 1) {
                        new Handler().postDelayed(new BandwidthLongRetryTask(this), 10 * 1000L);
                        return;
                    }
                    status = null;
                    if (owner.statusListener != null) {
                        owner.statusListener.onBandwidthInfo(null);
                    }
                } else if (errno == 520) {
                    // errno 520 gets no retry and disables upgrading.
                    status = null;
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
                    status = null;
                    if (owner.statusListener != null) {
                        owner.statusListener.onBandwidthInfo(null);
                    }
                }
            }

            // status is non-null only on errno 0; every error path that reaches here passes null.
            owner.dispatchResult(errno, message, RequestType.GET_BANDWIDTH_INFO, status);

        } catch (JSONException e) {
            e.printStackTrace();
            owner.dispatchResult(-1, e.getMessage(), RequestType.GET_BANDWIDTH_INFO, null);
            if (owner.statusListener != null) {
                owner.statusListener.onBandwidthInfo(null);
            }
            owner.setCanUpgrade(false);
        }
        
        // Skipped when a retry was scheduled, so the flag stays true during the wait.
        owner.bandwidthQuerying = false;
        // Reset count
        owner.bandwidthRetryCount = 0;
    }
}
