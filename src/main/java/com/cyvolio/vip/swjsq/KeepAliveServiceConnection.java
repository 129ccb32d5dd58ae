/*
 * The bind callback for KeepAliveServiceClient. On connect, it casts the binder to
 * KeepAliveBinder, stores the service in the client so invokeWith can reach it, and calls the
 * client's ServiceReadyListener if one is set. On disconnect, the stored service is cleared, so
 * the client's next invokeWith call returns -1 and binds again.
 */
package com.cyvolio.vip.swjsq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * Implementation of {@link ServiceConnection} to monitor bind events of
 * {@link KeepAliveService}.
 */
class KeepAliveServiceConnection implements ServiceConnection {

    final KeepAliveServiceClient owner;

    /**
     * Constructor.
     * @param keepAliveServiceClient owning client
     */
    KeepAliveServiceConnection(KeepAliveServiceClient keepAliveServiceClient) {
        owner = keepAliveServiceClient;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        Utils.logDebugWithTag(KeepAliveServiceClient.TAG,
                "onServiceConnected------------ ComponentName = "+name+" service = "+service);
        try {
            // A binder of any other type throws ClassCastException, which is printed and leaves
            // the client's service unset.
            KeepAliveBinder binder = (KeepAliveBinder) service;
            owner.service = binder.getService();
            if (owner.listener != null) {
                owner.listener.onReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        Utils.logDebugWithTag(KeepAliveServiceClient.TAG, "onServiceDisconnected--------");

        owner.service = null;
    }
}
