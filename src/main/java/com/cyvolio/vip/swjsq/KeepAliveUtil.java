/*
 * Sends commands to KeepAliveService through startService. Each command is a new intent carrying
 * an integer extra under the key "keepaliveserviceflag". The three methods differ only in that
 * value (0, 2 or 1), so how the service handles the flag decides what each one does.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.Intent;

public class KeepAliveUtil {


    /**
     * start the keepalive timer
     */
    public static void startKeepAliveTimer() {
        // The intent is built on the application context and started through the application
        // instance, so callers need no Context of their own.
        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag",0);
        ApplicationSwjsq.getInstance().startService(intent);
    }

    /**
     * stop the keepalive timer
     */
    public static void stopKeepAliveTimer() {
        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag",2);
        ApplicationSwjsq.getInstance().startService(intent);
    }


    /**
     * try to close KeepAliveService
     */
    public static void tryStopKeepAliveService() {
        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag", 1);
        ApplicationSwjsq.getInstance().startService(intent);
    }
}
