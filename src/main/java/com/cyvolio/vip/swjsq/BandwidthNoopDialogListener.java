/*
 * Dialog button listener whose click performs no action, so pressing it only closes the dialog.
 */
package com.cyvolio.vip.swjsq;

import android.content.DialogInterface;

class BandwidthNoopDialogListener implements DialogInterface.OnClickListener {
    final BandwidthActivity activity;

    BandwidthNoopDialogListener(BandwidthActivity bandwidthActivity) {
        this.activity = bandwidthActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
