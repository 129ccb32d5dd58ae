package com.cyvolio.vip.swjsq;

/**
 * Interface for acceleration listeners.
 */
public interface AccelerationCallback {

    /**
     * None of these methods has a default body, so every implementation must provide all five.
     */
    public void onRecoverStart();

    public void onUpgradeStart(String reason);

    /**
     * Notifies bandwidth information.
     * 
     * @param bandwidth
     *            acceleration status, may be null
     */
    public void onBandwidthInfo(AccelerationStatus bandwidth);

    /**
     * Notifies connection changes.
     * 
     * @param connected
     *            true|false indicating connection status
     */
    public void onConnectionChanged(boolean connected);

    /**
     * Notifies upgrade capability changes.
     * 
     * <p>
     * Upgrade capability refers to whether acceleration can be enabled.
     * </p>
     * 
     * @param canUpgrade
     *            true|false indicating upgrade capability
     */
    public void onUpgradeChanged(boolean canUpgrade);
}
