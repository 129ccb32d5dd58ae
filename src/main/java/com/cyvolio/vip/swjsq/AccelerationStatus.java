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
     * Checks whether the line can be upgraded (state holds the reply's can_upgrade)
     * @return boolean indicating whether the line can be upgraded.
     */
    public boolean canUpgrade() {
        // Only state 1 counts; any other value, including the default 0, does not.
        return state == 1;
    }
}
