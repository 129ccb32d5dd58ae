/*
 * Re-runs queryTryInfo() 10 s after errno 711; if the portal is no longer ready, that call sends
 * nothing.
 */
package com.cyvolio.vip.swjsq;

class TryInfoLongRetryTask implements Runnable {
    private final TryInfoCallback owner;
    
    TryInfoLongRetryTask(TryInfoCallback callback) {
        owner = callback;
    }
    
    public void run() {
        owner.owner.queryTryInfo();
    }
}
