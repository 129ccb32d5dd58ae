package com.cyvolio.vip.swjsq;

/**
 * Refresh bandwidth task.
 */
class BandwidthRefreshTask implements Runnable {
    final BandwidthInfoCallback owner;

    BandwidthRefreshTask(BandwidthInfoCallback bandwidthInfoCallback) {
        owner = bandwidthInfoCallback;
    }
    
    @Override
    public void run() {
        // Delegates to the callback's owner, so each run issues one fresh bandwidth query.
        owner.owner.queryBandwidth();
    }
}
