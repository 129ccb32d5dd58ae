/*
 * Reacts to a /v2/keepalive response. Success optionally returns the server's client_type. Any
 * non-zero errno is first sent to the log service, then mapped to reconnecting through upgrade(),
 * recovering, disconnecting or flagging the network receiver for retry, based on the user type
 * captured when the request was built. Unrecognised codes are absorbed four times in a row before
 * keep-alive stops.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class KeepAliveCallback implements Response.Listener<JSONObject> {
    final AccelerateManager owner;
    /**
     * Both values are fixed when AccelerateManager.keepAlive() builds the request.
     */
    final boolean reportClientType;
    final int accessType;
    
    KeepAliveCallback(AccelerateManager manager, boolean withClientType, int type) {
        owner = manager;
        reportClientType = withClientType;
        accessType = type;
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logDebugWithTag(AccelerateManager.TAG, "keepAlive response=" + response.toString());

        try {
            int errno = response.getInt("errno");
            String msg = response.getString("message");
            final StringHolder res;
            if (errno == 0) {
                if (reportClientType) {
                    res = new StringHolder();
                    res.value = response.getString("client_type");
                } else {
                    res = null;
                }
            } else {
                res = null;
                
                owner.appendLog("keepalive error, " + response.toString());

                switch (errno) {
                case 513:
                    // User type 1 reconnects with upgrade("auto"); any other type drops the
                    // connection and stops the keep-alive service.
                    if (owner.isNotVipType(accessType)) {
                        owner.setConnected(false);
                        KeepAliveServiceStarter.stopKeepAlive();
                    } else {
                        owner.upgrade("auto");
                    }
                    break;
                    
                case 520:
                    // Network type 5 ends the session and disables upgrading. Any other type
                    // leaves state alone and flags the receiver to retry, which needs init() to
                    // have created networkReceiver.
                    if(Utils.getNetworkType(owner.context) == 5){
                        owner.setConnected(false);
                        KeepAliveServiceStarter.stopKeepAlive();
                        owner.setCanUpgrade(false);
                    }else{
                        owner.networkReceiver.markNeedRetry();
                    }
                    break;
                case 704:
                    // The reverse of errno 513's split: type 1 upgrades, and other types
                    // disconnect and then ask the server to recover.
                    if (!owner.isNotVipType(accessType)) {
                        owner.upgrade("auto");
                    } else {
                        owner.setConnected(false);
                        KeepAliveServiceStarter.stopKeepAlive();
                        
                        owner.recover();
                    }
                    break;
                case 708:
                    owner.setConnected(false);
                    KeepAliveServiceStarter.stopKeepAlive();
                    break;
                default:
                    // Calls that find the counter at 0–3 increment it and return without
                    // dispatching or resetting, so four failures in a row are absorbed. The fifth
                    // finds 4, stops keep-alive, schedules the delayed upgrade and falls through
                    // to dispatch and reset.
                    if (owner.keepAliveFailCount < 4) {
                        owner.keepAliveFailCount++;
                        return;
                    }
                    
                    // Request fails, stop trying
                    KeepAliveServiceStarter.stopKeepAlive();
                    
                    // Schedule an upgrade 10 seconds later
                    new Handler().postDelayed(new KeepAliveRetryTask(this), 10 * 1000);
                    break;
                }
            }
            
            // Reached by every branch except the absorbed default case. res is non-null only on
            // success with reportClientType.
            owner.dispatchResult(errno, msg, RequestType.KEEP_ALIVE, res);

        } catch (JSONException e) {
            Utils.logErrorWithTag(AccelerateManager.TAG, "keep alive fail: " + e.toString(), e);
            owner.dispatchResult(-1, owner.getErrorMessage(e), RequestType.KEEP_ALIVE, null);
            // Parse failures do not count toward keepAliveFailCount; the counter is reset below
            // and the receiver is asked to retry.
            owner.networkReceiver.markNeedRetry();
        }

        // Reset count
        owner.keepAliveFailCount = 0;
    }
}
