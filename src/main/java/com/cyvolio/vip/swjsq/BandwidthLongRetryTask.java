/*
 * Reaches the bandwidth screen through the owner field of a BandwidthInfoCallback, so whoever
 * holds the task keeps both the callback and its owner reachable.
 */
package com.cyvolio.vip.swjsq;

/**
 * Refresh bandwidth task.
 */
class BandwidthLongRetryTask implements Runnable {
    final BandwidthInfoCallback owner;

    BandwidthLongRetryTask(BandwidthInfoCallback bandwidthInfoCallback) {
        owner = bandwidthInfoCallback;
    }
    
    @Override
    public void run() {
        // Delegates to the callback's owner, so each run issues one fresh bandwidth query.
        owner.owner.queryBandwidth();
    }
}
