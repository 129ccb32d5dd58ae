package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.Intent;

/**
 * A wrapper of {@link KeepAliveService}. This class provides interfaces used to
 * start, stop and restart keep alive service, and to stop it when idle.
 */
public class KeepAliveServiceStarter {
    /**
     * 启动保活服务
     */
    public static void startKeepAlive() {

        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        // keepaliveserviceflag selects the command: 0 start, 1 stop if idle, 2 stop, 3 restart.
        // Every command, stop included, goes through startService, which creates the service if it
        // is not already running.
        intent.putExtra("keepaliveserviceflag", 0);
        ApplicationSwjsq.getInstance().startService(intent);
    }

    /**
     * 停止保活服务
     */
    public static void stopKeepAlive() {

        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag", 2);
        ApplicationSwjsq.getInstance().startService(intent);
    }

    /**
     * 重新启动保活服务
     */
    public static void restartKeepAlive() {

        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag", 3);
        ApplicationSwjsq.getInstance().startService(intent);
    }

    /**
     * 尝试停止保活服务
     */
    public static void tryStopKeepAliveService() {

        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        Intent intent = new Intent(context, KeepAliveService.class);
        intent.putExtra("keepaliveserviceflag", 1);
        ApplicationSwjsq.getInstance().startService(intent);
    }
}
