/*
 * Re-runs queryTryInfo() 2 s after an unlisted try-info error code, through the callback's owner
 * field.
 */
package com.cyvolio.vip.swjsq;

class TryInfoShortRetryTask implements Runnable {
    private final TryInfoCallback owner;

    TryInfoShortRetryTask(TryInfoCallback callback) {
        owner = callback;
    }

    public void run() {
        owner.owner.queryTryInfo();
    }
}
