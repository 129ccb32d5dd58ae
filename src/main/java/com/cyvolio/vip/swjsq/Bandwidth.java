package com.cyvolio.vip.swjsq;

/**
 * POJO of bandwidth
 */
public class Bandwidth {
    /**
     * Read with getLong from the reply; no range is enforced.
     */
    public long downstream;
    public long upstream;
}
