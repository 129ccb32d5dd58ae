/*
 * Lazily binds to KeepAliveService and forwards integer-coded countdown commands to it. The binder
 * connection sets the shared keepAliveService reference, and every command first checks that
 * reference. If it is still null, the call starts a bind and returns -1 instead of running.
 * Callers therefore register an IServiceInitListener, which is told when the connection lands, and
 * send their commands after that. A single process-wide instance is built from the application
 * object.
 */
package com.cyvolio.vip.swjsq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvolio.vip.swjsq.util.XLUtil;

public class KeepAliveServiceHelper {

    private static final String TAG = XLUtil.getTagString(KeepAliveServiceHelper.class);

    /**
     * Created on the first getInstance call, under that method's lock.
     */
    private static KeepAliveServiceHelper instance;
    private Context context;
    /**
     * Set only by onServiceConnected and cleared on disconnect or unbind; null means commands
     * cannot run yet.
     */
    private KeepAliveService keepAliveService;
    /**
     * Holds the last non-null listener given, which is called again on every later connection.
     */
    private IServiceInitListener iServiceInitListener;

    public KeepAliveServiceHelper(Context context) {
        super();
        this.context = context;
    }


    public static  synchronized KeepAliveServiceHelper getInstance() {
        if(instance == null){
            instance = new KeepAliveServiceHelper(ApplicationSwjsq.getInstance());
        }
        return instance;
    }

    //非default的命令,必须在bind之后再发送
    public static final int CommandInitAndBeginTimeCount =1;
    public static final int CommandBeginTime =2;
    public static final int CommandStopTime = 3;
    public static final int CommandSetTimeCountListen = 4;
    public static final int CommandIsTimeCountExist =5;
    public static final int CommandGetCurrentRemainTimeSec = 6;
    public static final int CommandCancelTimeCount = 7;


    public void bindService(){
        XLUtil.logDebug(TAG, "bindService----------");
        // Checks only the connected reference, so each call made while a bind is still pending
        // requests another bind.
        if(keepAliveService == null){
            Intent intent = new Intent();
            intent.setClass(context, KeepAliveService.class);
        context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
    }
    }

    public void unbindService(){
        XLUtil.logDebug(TAG,"unbindService----------");
        // Does nothing while not connected, including after onServiceDisconnected has already
        // cleared the reference.
        if(keepAliveService!=null){
            context.unbindService(serviceConnection);
            keepAliveService = null;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            XLUtil.logDebug(TAG, "onServiceDisconnected--------");
            keepAliveService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            XLUtil.logDebug(TAG, "onServiceConnected------------ ComponentName = " + name + " service = " + service);
            // The cast holds only if the service's binder is its KeepAliveBinder from this process.
            KeepAliveBinder binder = (KeepAliveBinder)service;
            keepAliveService = binder.getService();
            // Fires after keepAliveService is set, so the listener can send commands right away.
            if(iServiceInitListener!=null){
                //通知外部，service已经Ready，可以服务了
                iServiceInitListener.onInit();
            }
        }
    };

    /**
     * Returns true only when already connected; otherwise it starts a bind and reports false, so
     * the caller drops the command.
     */
    private boolean checkAndBindService(){
        boolean res = false;
        if(keepAliveService!=null){
            //服务已经好了，可以服务了
            res = true;
        }else{
            //绑定服务
            bindService();
        }
        return res;
    }


    /**
     * Shortcut for commands that need neither a duration nor a listener; sending code 1 this way
     * starts a countdown of 0.
     */
    public int sendCommand(int commandType){
        return sendCommand(commandType,0, null);
    }

    /**
     * Returns the service method's int result, or -1 when not connected or when the code is
     * unknown. Example: the first call after launch only binds and returns -1; once onInit fires,
     * code 6 returns the service's getRemainingMinutes().
     */
    public int sendCommand(int commandType,long timeLong, CountdownListener timeCountListener) {

        int res = -1;
        if(checkAndBindService()){
            switch(commandType){
                case CommandInitAndBeginTimeCount:
                    // 首次调用，倒计时，时间需要传入
                  res =   keepAliveService.startCountdown(timeLong) ;
                  break;
                case CommandBeginTime:
                   res =  keepAliveService.startTimer();
                    break;
                case CommandStopTime:
                    res =  keepAliveService.pauseTimer();
                    break;
                case CommandSetTimeCountListen:
                    res =  keepAliveService.setListener(timeCountListener);
                    break;
                case CommandIsTimeCountExist:
                    res =  keepAliveService.isRunning();
                    break;
                case CommandGetCurrentRemainTimeSec:
                    res =  keepAliveService.getRemainingMinutes();
                    break;
                case CommandCancelTimeCount:
                    res =  keepAliveService.cancelTimer();
                    break;
            }
        } else{
            return res;
        }

        return res;
    }

    /**
     * A null listener is ignored and leaves any earlier one in place. If the service is already
     * connected, the given listener is called at once and is also kept for later connections.
     */
    public void setServiceInitListener(IServiceInitListener listener){
        if(listener!=null) {
            this.iServiceInitListener = listener;
        }
        if(keepAliveService!=null && listener!=null){
            //已经起来了,直接调用
            listener.onInit();
    }
    }

}
