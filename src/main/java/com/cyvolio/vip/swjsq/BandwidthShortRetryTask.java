/*
 * Holds the callback rather than the activity, so the query goes to whatever activity the
 * callback's owner field names when run() is called.
 */
package com.cyvolio.vip.swjsq;

/**
 * Runs the bandwidth query of the owning callback again.
 */
class BandwidthShortRetryTask implements Runnable {

    final BandwidthInfoCallback owner;

    BandwidthShortRetryTask(BandwidthInfoCallback bandwidthInfoCallback) {
        owner = bandwidthInfoCallback;
    }
    
    @Override
    public void run() {
        // Same call as BandwidthLongRetryTask; each run issues one fresh bandwidth query.
        owner.owner.queryBandwidth();
    }
}
