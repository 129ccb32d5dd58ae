/*
 * States of the bandwidth upgrade flow, from initialization and portal failure through upgrade
 * eligibility, active upgrades and recovery, to specific failure reasons.
 */
package com.cyvolio.vip.swjsq;

enum BandwidthStatus {
    initialized,
    portalFailed,
    bandwidthCanUpgrade,
    bandwidthCanUpgradeSilent,
    bandwidthCanNotUpgrade,
    bandwidthAlreadyUpgrade,
    bandwidthServerBusy,
    bandwidthNormalUpgraded,
    bandwidthTryUpgraded,
    bandwidthRecover,
    bandwidthUpgradeFail,
    bandwidthGetTryInfoFail,
    bandwidthKeepAliveFail,
    bandwidthHasNoTry,
    bandwidthCanNotUpgradeBySubAccount,
    bandwidthCanNotUpgradeByAccountBound
}
