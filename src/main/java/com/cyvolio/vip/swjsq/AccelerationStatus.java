package com.cyvolio.vip.swjsq;

/**
 * POJO to bind acceleration status. Used by
 * {@link AccelerationCallback#onBandwidthInfo(AccelerationStatus)} to store
 * result.
 */
public class AccelerationStatus {
    public int state;
    public String dialAccount;
    public String province;
    public String provinceName;
    public String sp;
    public String spName;
    public Bandwidth bandwidth;
    public Bandwidth maxBandwidth;

    /**
     * Checks whether current acceleration is effective
     * @return boolean indicating whether acceleration is effective.
     */
    public boolean isActive() {
        // Only state 1 counts as active; any other value, including the default 0, does not.
        return state == 1;
    }
}
