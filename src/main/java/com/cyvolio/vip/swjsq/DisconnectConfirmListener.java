/*
 * Confirm button of the disconnect dialog: it restores bandwidth through the activity reached via
 * the outer click listener, then clears the action button's text.
 */
package com.cyvolio.vip.swjsq;

import android.content.DialogInterface;

class DisconnectConfirmListener implements DialogInterface.OnClickListener {
    final BandwidthDisconnectClickListener outer;

    DisconnectConfirmListener(BandwidthDisconnectClickListener bandwidthDisconnectClickListener) {
        this.outer = bandwidthDisconnectClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.outer.activity.recoverBandwidth();
        this.outer.activity.actionButton.setText(null);
    }
}
