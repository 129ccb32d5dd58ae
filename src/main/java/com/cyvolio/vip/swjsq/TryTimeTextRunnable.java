/*
 * Posted to the activity's handler to set the detail text to the remaining-time label followed by
 * the formatted time string it was given.
 */
package com.cyvolio.vip.swjsq;

class TryTimeTextRunnable implements Runnable {
    final BandwidthTryListener outer;
    final String text;

    TryTimeTextRunnable(BandwidthTryListener bandwidthTryListener, String text) {
        this.outer = bandwidthTryListener;
        this.text = text;
    }

    @Override
    public void run() {
        this.outer.activity.detailText.setText(this.outer.activity.getResources().getString(R.string.warnhaveremain) + this.text);
    }
}
