package com.cyvolio.vip.swjsq;

/**
 * Runs the bandwidth query of the owning callback again.
 */
class KeepAliveRefreshTask implements Runnable {

    final BandwidthInfoCallback owner;

    KeepAliveRefreshTask(BandwidthInfoCallback bandwidthInfoCallback) {
        owner = bandwidthInfoCallback;
    }
    
    @Override
    public void run() {
        // Same call as BandwidthRefreshTask; each run issues one fresh bandwidth query.
        owner.owner.queryBandwidth();
    }
}
