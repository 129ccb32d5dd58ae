/*
 * Holds compile-time switches for the util package: the preferences file name, the logging flags
 * that XLUtil checks, and a version string.
 */
package com.cyvolio.vip.swjsq.util;

/**
 * The public configure class
 */
public class Config {
    /**
     * The SharedPreferences file name to storage
     */
    public static final String XL_PROPERTIES = "xl_mi";

    public static final boolean PRINT_LOG = false;
    
    public static final boolean LOG_WIRTE_FILE = false;
    
    public static final String JAR_VERSION = "2.1.2.52";
}
