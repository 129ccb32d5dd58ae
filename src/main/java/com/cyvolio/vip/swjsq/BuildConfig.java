package com.cyvolio.vip.swjsq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
