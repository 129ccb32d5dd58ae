/*
 * Runs the upgrade("auto") that KeepAliveCallback posts 10 s after repeated keep-alive failures,
 * reaching the manager through the callback's owner field.
 */
package com.cyvolio.vip.swjsq;

class KeepAliveRetryTask implements Runnable {
    private final KeepAliveCallback owner;
    KeepAliveRetryTask(KeepAliveCallback callback) {
        this.owner = callback;
    }
    
    public void run() {
        owner.owner.upgrade("auto");
    }
}
