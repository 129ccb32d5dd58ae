/*
 * Re-sends the portal query 2 s after an unparseable portal response, through the callback's owner
 * field.
 */
package com.cyvolio.vip.swjsq;

class PortalQueryRetryTask implements Runnable {
    private final PortalQueryCallback owner;
    
    PortalQueryRetryTask(PortalQueryCallback callback) {
        owner = callback;
    }
    
    public void run() {
        owner.owner.queryPortal();
    }
}
