package com.cyvolio.vip.swjsq;

/**
 * POJO for result of upgrade or recover requests.
 */
public class BandwidthResult {
    /**
     * Filled field by field from upgrade and recover replies.
     */
    public String dialAccount;
    public String province;
    public String provinceName;
    public String sp;
    public String spName;
    public Bandwidth bandwidth;
}
