/*
 * A Runnable, posted after errno 711, that asks the manager behind the given
 * UpgradeResponseListener for an upgrade again, with the reason "auto".
 */
package com.cyvolio.vip.swjsq;

/**
 * 追加一个重试
 */
class UpgradeRetryTask implements Runnable {

    final UpgradeResponseListener owner;

    UpgradeRetryTask(UpgradeResponseListener upgradeResponseListener) {
        owner = upgradeResponseListener;
    }

    @Override
    public void run() {
        owner.owner.upgrade("auto");
    }
}
