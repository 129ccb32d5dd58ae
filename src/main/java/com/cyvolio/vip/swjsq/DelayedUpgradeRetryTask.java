/*
 * A Runnable that asks the manager behind the given UpgradeResponseListener for an upgrade again,
 * with the reason "auto".
 */
package com.cyvolio.vip.swjsq;

class DelayedUpgradeRetryTask implements Runnable {

    final UpgradeResponseListener owner;

    DelayedUpgradeRetryTask(UpgradeResponseListener upgradeResponseListener) {
        owner = upgradeResponseListener;
    }
    
    @Override
    public void run() {
        owner.owner.upgrade("auto");
    }
}
