/*
 * Re-sends the portal query 2 s after a transport failure; queryPortal() stops by itself once
 * portalRetryCount reaches zero.
 */
package com.cyvolio.vip.swjsq;

class PortalQueryDelayedRetry implements Runnable {
    private final PortalQueryErrorListener owner;
    
    PortalQueryDelayedRetry(PortalQueryErrorListener listener) {
        owner = listener;
    }
    
    @Override
    public void run() {
        owner.owner.queryPortal();
    }
}
