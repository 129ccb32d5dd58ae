package com.cyvolio.vip.swjsq;

/**
 * {@link KeepAliveService} listener.
 */
public interface ServiceReadyListener {
    /**
     * Called only after the bound service has been stored, so invoke calls work from here.
     */
    void onReady();
}
