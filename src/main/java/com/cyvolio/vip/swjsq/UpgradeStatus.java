/*
 * Upgrade states for non-members: preparing, trial upgraded, upgrade ended, and normal upgrade
 * available.
 */
package com.cyvolio.vip.swjsq;

enum UpgradeStatus {
    notVipPrepareUpgrade,
    tryUpgraded,
    notVipUpgradeEnd,
    normalCanUpgrade
}
