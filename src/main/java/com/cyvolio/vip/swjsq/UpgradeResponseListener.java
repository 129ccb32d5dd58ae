/*
 * Handles the reply to an upgrade request by branching on errno. Errno 812 and 0 both mark the
 * manager connected and start keep-alive. With 812 it also saves any dial account and triggers a
 * keepAlive at once. With 0 it builds a BandwidthResult, stores province and sp, and in mode 2
 * starts the service countdown. Other codes may schedule a retry through a Handler or clear
 * upgrade capability. Each reply that is not retried is dispatched and resets upgradeRetryCount.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.analytics.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.android.volley.Response.Listener} used for upgrade requests, ({@link RequestType#UPGRADE}).
 */
class UpgradeResponseListener implements Response.Listener<JSONObject> {

    final AccelerateManager owner;
    
    /**
     * Only mode 2 makes an errno-0 reply set accelerating and start the countdown.
     */
    final int mode;
    
    UpgradeResponseListener(AccelerateManager accelerateManager, int modeArg) {
        owner = accelerateManager;
        mode = modeArg;
    }

    @Override
    public void onResponse(JSONObject response) {

        Utils.logDebugWithTag(AccelerateManager.TAG, "upgrade response="+response.toString());
        BandwidthResult data = null;
        try {
            int errno = response.getInt("errno");
            String message = response.getString("message");

            if (errno == 812) {
                owner.appendLog("receive upgrade response" + response.toString());

                //改变保活状态
                KeepAliveServiceStarter.startKeepAlive();
                owner.setConnected(true);
                // In this branch, accelerating depends only on canUseService; the mode is not
                // checked.
                if (UserSessionManager.getInstance().canUseService()) {
                    owner.setAccelerating(true);
                }
                
                // get dial account
                if (response.has("dial_account"))
                    owner.saveDialAccount(response.getString("dial_account"));
                // 主动拉去状态一次
                owner.keepAlive(true);
            } else if (errno == 0) {

                data = new BandwidthResult();
                data.bandwidth = new Bandwidth();
                data.bandwidth.downstream = response.getJSONObject("bandwidth")
                        .getLong("downstream");
                data.bandwidth.upstream = response.getJSONObject("bandwidth").getLong("upstream");
                data.province = response.getString("province");
                data.provinceName = response.getString("province_name");
                data.sp = response.getString("sp");
                data.spName = response.getString("sp_name");
                data.dialAccount = response.getString("dial_account");

                owner.province = data.province;
                owner.sp = data.sp;

                // 设置连接状态为true
                owner.setConnected(true);
                if (mode == 2) { // set accelerating state and start the countdown
                    owner.setAccelerating(true);
                    // getLastRequestTime is used as minutes. For example, 30 becomes 30 * 60 *
                    // 1000 = 1,800,000 ms. The long constants make the whole product long.
                    long timer = UserSessionManager.getInstance().getLastRequestTime() * 60L * 1000L;
                    // 1: start countdown
                    KeepAliveServiceClient.getInstance().invokeWith(1, timer, null);
                }
                KeepAliveServiceStarter.startKeepAlive();
                
                EventReporter.reportSpeedUpSuccess(ApplicationSwjsq.getInstance().getApplicationContext(), owner.province, owner.sp);
                
                //记录加速开始时间
                if(owner.speedUpStartTime == -1){
                    owner.speedUpStartTime = System.currentTimeMillis();
                }
                
            } else {
                owner.appendLog("receive upgrade response" + response.toString());

                if(errno == 711){
                    // The postfix increment compares the old count. The first 711 sees 0, retries
                    // after 10 s and returns without dispatching. A 711 that comes back from that
                    // retry sees 1 and falls through to report the failure.
                    if(owner.upgradeRetryCount++ < 1){
                        new Handler().postDelayed(new UpgradeRetryTask(this), 10000);
                        return;
                    }
                }else if (errno == 508 || errno == 718 || errno == 717 || errno==715 || errno == 518 || errno == 720) {
                }else if(errno == 722){
                    // Errno 722 and 520 both clear upgrade capability without a retry; 722 also
                    // reports an event.
                    owner.setCanUpgrade(false);
                    EventReporter.reportAccountBoundShow(owner.context);
                }else if(errno == 520){
                    owner.setCanUpgrade(false);
                }else{
                    // Any other errno gets one retry after 2 s, using the same counter as 711.
                    if(owner.upgradeRetryCount++ < 1){
                        new Handler().postDelayed(new DelayedUpgradeRetryTask(this), 2000);
                        return;
                    }
                }
                // Failures that are not retried call the status listener directly and stop
                // keep-alive, but they do not call setConnected.
                if (owner.statusListener != null) {
                    owner.statusListener.onConnectionChanged(false);
                }
                KeepAliveServiceStarter.stopKeepAlive();
            }
            // This line is reached by errno 812, by errno 0 and by failures that are not retried.
            // Data is non-null only for errno 0.
            owner.dispatchResult(errno, message, RequestType.UPGRADE, data);
            owner.upgradeRetryCount = 0;
        } catch (JSONException e) {
            owner.appendLog("receive upgrade response" + response.toString());
            owner.setConnected(false);
            KeepAliveServiceStarter.stopKeepAlive();
            owner.dispatchResult(-1, owner.getErrorMessage(e), RequestType.UPGRADE, null);
            owner.upgradeRetryCount = 0;
        }
    }
}
