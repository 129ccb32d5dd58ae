/*
 * Confirm button of an app update dialog: clicking passes the stored update response to the update
 * agent, with the activity as context, to start the download.
 */
package com.cyvolio.vip.swjsq;

import android.content.DialogInterface;

class BandwidthUpdateConfirmListener implements DialogInterface.OnClickListener {
    final BandwidthActivity activity;
    final com.umeng.update.UpdateResponse updateInfo;

    BandwidthUpdateConfirmListener(BandwidthActivity bandwidthActivity, com.umeng.update.UpdateResponse updateInfo) {
        this.activity = bandwidthActivity;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        com.umeng.update.UmengUpdateAgent.startDownload(this.activity, this.updateInfo);
    }
}
