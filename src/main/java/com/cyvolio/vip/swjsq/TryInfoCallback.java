/*
 * Handles the /v2/query_try_info response. Success fills a SpeedInfo and records its two numbers
 * in the user session. Failures are sent to the log service and then, by errno, retried once or
 * reported at once. A parse failure ends acceleration and keep-alive.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class TryInfoCallback implements Response.Listener<JSONObject> {
    final AccelerateManager owner;
    
    TryInfoCallback(AccelerateManager manager) {
        owner = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Utils.logDebugWithTag(AccelerateManager.TAG, "tryquery response =" + response);
            int errno = response.getInt("errno");
            String msg = response.getString("message");
            final SpeedInfo speedInfo;
            if (errno == 0) {
                speedInfo = new SpeedInfo();
                // try_duration goes into downstream and number_of_try into upstream. The session
                // then stores upstream as the last sync time and downstream as the last request
                // time.
                speedInfo.downstream = response.getLong("try_duration");
                speedInfo.upstream = response.getLong("number_of_try");
                UserSessionManager.getInstance().setLastSyncTime(speedInfo.upstream);
                UserSessionManager.getInstance().setLastRequestTime(speedInfo.downstream);
                Utils.logDebugWithTag(AccelerateManager.TAG, "number_of_try" + speedInfo.upstream);
            } else {
                // fetch fail
                speedInfo = null;
                owner.appendLog("tryQuery error, " + response.toString());

                if (errno == 711) {
                    // errno 711 gets one retry after 10 s and unlisted codes one after 2 s; both
                    // share tryInfoRetryCount, so a failure that finds it at 1 is dispatched
                    // instead. The early return skips the reset below.
                    if (owner.tryInfoRetryCount++ < 1) {
                        new Handler().postDelayed(new TryInfoLongRetryTask(this), 10 * 1000L);
                        return;
                    }
                } else if (errno == 718 || errno == 717 || errno == 715) {
                    // reported without retry
                } else if (errno == 508) {
                    // reported without retry
                } else if (errno == 520) {
                    // errno 520 is reported at once and also disables upgrading.
                    owner.setCanUpgrade(false);
                } else {
                    if (owner.tryInfoRetryCount++ < 1) {
                        new Handler().postDelayed(new TryInfoShortRetryTask(this), 2 * 1000);
                        return;
                    }
                }
            }

            owner.dispatchResult(errno, msg, RequestType.GET_TRY_INFO, speedInfo);
            
        } catch (JSONException e) {
            Utils.logErrorWithTag(AccelerateManager.TAG, "tryQuery fail: " + e.toString(), e);
            // Unlike an error code, an unparseable response stops acceleration and the keep-alive
            // service before reporting.
            owner.setAccelerating(false);
            KeepAliveServiceStarter.stopKeepAlive();
            owner.dispatchResult(-1, owner.getErrorMessage(e), RequestType.GET_TRY_INFO, null);
        }
        // Reset count
        owner.tryInfoRetryCount = 0;
    }
}
