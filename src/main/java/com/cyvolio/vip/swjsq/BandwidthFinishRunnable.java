package com.cyvolio.vip.swjsq;

/**
 * Runs showTryReady() on the handler's thread, not the timer's.
 */
class BandwidthFinishRunnable implements Runnable {
    final BandwidthTryListener outer;

    BandwidthFinishRunnable(BandwidthTryListener bandwidthTryListener) {
        this.outer = bandwidthTryListener;
    }

    @Override
    public void run() {
        this.outer.activity.showTryReady();
    }
}
