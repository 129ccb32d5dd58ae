package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * Client of {@link KeepAliveService}.
 */
public class KeepAliveServiceClient {

    private Context context;
    KeepAliveService service;

    ServiceReadyListener listener;

    private static KeepAliveServiceClient instance;
    private ServiceConnection connection = new KeepAliveServiceConnection(this);

    static final String TAG = Utils.getSimpleClassName(KeepAliveServiceClient.class);

    /**
     * Gets singleton instance.
     * 
     * @return instance
     */
    public static synchronized KeepAliveServiceClient getInstance() {
        // Synchronized so concurrent first calls create a single client on the application
        // context.
        if (instance == null) {
            instance = new KeepAliveServiceClient(ApplicationSwjsq.getInstance());
        }

        return instance;
    }

    public KeepAliveServiceClient(Context application) {
        this.context = application;
    }

    /**
     * Binding is asynchronous. The first call only starts it and returns false, so that request is
     * dropped and must be repeated after onReady.
     */
    private boolean ensureBound() {
        if (service != null) {
            return true;
        } else {
            bindService();
            return false;
        }
    }

    /**
     * Requests an operation of {@link KeepAliveService} without delay or
     * listener.
     * 
     * @return result code
     */
    public int invoke(int mode) {

        // Suits only modes whose call ignores delay and listener, since it passes 0 and null.
        return invokeWith(mode, 0, null);
    }

    /**
     * Requests an operation of {@link KeepAliveService}.
     * 
     * @param mode
     *            operation code from 1 to 7
     * @param delay
     *            countdown milliseconds
     * @return result code, -1 if the service is not bound
     */
    public int invokeWith(int mode, long delay, CountdownListener listener) {

        // An unbound service and a mode outside 1 to 7 both give -1. Delay is used only by mode 1
        // and listener only by mode 4.
        if (ensureBound()) {
            switch (mode) {
                case 1:
                    return service.startCountdown(delay);
                case 2:
                    return service.startTimer();
                case 3:
                    return service.pauseTimer();
                case 4:
                    return service.setListener(listener);
                case 5:
                    return service.isRunning();
                case 6:
                    return service.getRemainingMinutes();
                case 7:
                    return service.cancelTimer();
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Binds to {@link KeepAliveService} if service object is not yet ready.
     */
    public void bindService() {
        Utils.logDebugWithTag(TAG, "bindService----------");
        // While a bind is pending the service is still null, so a call here binds again.
        if (service == null) {
            Intent intent = new Intent();
            intent.setClass(context, KeepAliveService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds {@link KeepAliveService} if it is bound.
     */
    public void unbindService() {

        Utils.logDebugWithTag(TAG, "unbindService----------");

        // Unbinds only after a connection delivered the service; a bind still pending is left in
        // place.
        if (service != null) {
            context.unbindService(connection);
            service = null;
        }
    }
}
