package com.cyvolio.vip.swjsq;

/**
 * POJO of speed info.
 */
public class SpeedInfo {
    /**
     * Plain values; no units or ranges are enforced.
     */
    public long downstream;
    public long upstream;
}
