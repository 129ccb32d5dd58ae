package com.cyvolio.vip.swjsq;

import android.os.Binder;

/**
 * Implementation of {@link Binder} returned by {@link KeepAliveService}.
 */
public class KeepAliveBinder extends Binder {

    final KeepAliveService service;
    
    /**
     * Constructor.
     * @param keepAliveService bound service
     */
    public KeepAliveBinder(KeepAliveService keepAliveService) {
        service = keepAliveService;
    }
    
    /**
     * Returns the service object directly; this works only for a binder in the same process.
     */
    public KeepAliveService getService() {
        return service;
    }
}
