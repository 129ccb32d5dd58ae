/*
 * Handles the disconnect button, doing nothing unless a user is logged in. If the keep-alive
 * client's invoke(6) returns a positive value, it asks for confirmation first; otherwise it
 * restores bandwidth immediately.
 */
package com.cyvolio.vip.swjsq;

import android.app.AlertDialog;
import android.view.View;
import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthDisconnectClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    BandwidthDisconnectClickListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onClick(View view) {
        if (UserSessionManager.getInstance().isLoggedIn()) {
            if (KeepAliveServiceClient.getInstance().invoke(6) > 0) {
                try {
                    // Confirming goes through DisconnectConfirmListener and cancelling just closes
                    // the dialog; the return skips the direct recovery below.
                    new AlertDialog.Builder(this.activity).setTitle("提示").setMessage(R.string.bandwidth_disconnect_tip).setPositiveButton("断开", new DisconnectConfirmListener(this)).setNegativeButton("取消", null).create().show();
                    return;
                } catch (Exception e) {
                    // If the dialog cannot be shown, the error is logged and bandwidth is left
                    // unchanged.
                    Utils.logException(e);
                    return;
                }
            }
            this.activity.recoverBandwidth();
        }
    }
}
