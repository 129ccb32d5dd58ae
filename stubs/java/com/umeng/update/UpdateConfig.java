// Stand-in for Umeng's update SDK (not served by any registry): its configuration.
package com.umeng.update;

public class UpdateConfig {
    private UpdateConfig() {
    }

    /** The stand-in has no debug mode. */
    public static void setDebug(boolean isDebug) {
    }
}
