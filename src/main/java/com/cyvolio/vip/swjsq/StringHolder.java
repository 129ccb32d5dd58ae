package com.cyvolio.vip.swjsq;

/**
 * Holder of a single string value.
 */
public class StringHolder {
    /**
     * Starts null until assigned and is changed in place.
     */
    public String value;
}
