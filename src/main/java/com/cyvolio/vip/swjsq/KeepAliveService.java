/*
 * Background service that keeps the acceleration session alive and owns a single countdown timer
 * for bound clients. onStartCommand reads an int flag: 0 starts a one-minute repeating scheduler,
 * 1 stops the service unless the scheduler is running, 2 shuts the scheduler down, and 3 sends a
 * keep-alive at once and then starts the scheduler. Clients reach the timer methods through
 * KeepAliveBinder. Those methods return 0 for success or true and -1 for failure or false.
 * onDestroy stops both the scheduler and the timer.
 */
package com.cyvolio.vip.swjsq;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvolio.vip.swjsq.log.AppUtils;
import com.cyvolio.vip.swjsq.log.Utils;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 保活服务.
 */
public class KeepAliveService extends Service {

    private static final String tag = KeepAliveService.class.getSimpleName();

    /**
     * Tick length passed to each new countdown timer.
     */
    private final int tickIntervalMs = 1000;
    private final long keepAliveIntervalMs = 5 * 60 * 1000;

    /**
     * 唯一计时器
     */
    private KeepAliveCountdownTimer countDownTimer = null;

    /**
     * 计时器侦听器
     */
    private CountdownListener timerListener = null;

    ScheduledExecutorService scheduler;

    private KeepAliveBinder binder = new KeepAliveBinder(this);

    /**
     * The task run by the scheduler every minute.
     */
    TimerTask keepAliveTask = new KeepAliveTimerTask(this);

    final void sendKeepAlive() {
        // Passes a single keep-alive request to AccelerateManager.
        AccelerateManager.getInstance().keepAlive(false);
    }

    private void startScheduler() {
        // Prevents a second executor when flag 0 or 3 arrives more than once.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes 60 s after start, and each later run 60 s after the previous run
            // ends.
            scheduler.scheduleWithFixedDelay(keepAliveTask, 60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopScheduler() {
        if (scheduler != null) {
            // shutdownNow interrupts a running task, and a shut-down executor cannot restart, so
            // the field is nulled for startScheduler to create a new one.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void startKeepAlive() {
        sendKeepAlive();
        startScheduler();
    }

    final void updateNotification() {
        if (AppUtils.isAppInBackground(this)) {
            // Runs only while the app is in the background. The boolean is true when no positive
            // sync time has been recorded; the long request time is cast to int.
            if (UserSessionManager.getInstance().getLastSyncTime() > 0) {
                NotificationHelper.getInstance(this).showCountdownNotification(
                        (int) UserSessionManager.getInstance().getLastRequestTime(),
                        false);
            } else {
                NotificationHelper.getInstance(this).showCountdownNotification(
                        (int) UserSessionManager.getInstance().getLastRequestTime(),
                        true);
            }
        }
    }

    // --------------Countdown timer API ------------- //

    public int startTimer() {
        // Returns -1 when no timer exists, i.e. before startCountdown or after cancelTimer.
        if (countDownTimer != null) {
            countDownTimer.start();
            return 0;
        } else {
            return -1;
        }
    }

    public int startCountdown(long time) {
        // Detaching the listener before cancelling keeps the old timer from calling back; a new
        // timer always replaces it.
        if (countDownTimer != null) {
            countDownTimer.setListener(null);
            countDownTimer.cancel();
        }

        countDownTimer =
                new KeepAliveCountdownTimer(this,
                        time, tickIntervalMs);

        // Passes on a listener set earlier, even one set before any timer existed.
        if (timerListener != null) {
            countDownTimer.setListener(timerListener);
        }

        countDownTimer.start();
        return 0;
    }

    public int setListener(CountdownListener listener) {
        // Kept so timers created later by startCountdown get it too.
        this.timerListener = listener;
        if (countDownTimer != null) {
            countDownTimer.setListener(listener);
        }
        return 0;
    }

    public int isRunning() {
        // Returns 0 only when a timer exists and has time left; a finished or never-started timer
        // gives -1.
        return (countDownTimer != null) && (countDownTimer.getRemainingMillis() > 0)
                ? 0 : -1;
    }

    public int cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.setListener(null);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        return 0;
    }

    public int pauseTimer() {
        if (countDownTimer != null) {
            // Cancels without dropping the object, so getRemainingMinutes and startTimer can still
            // use it.
            countDownTimer.cancel();
            return 0;
        } else {
            return -1;
        }
    }

    public int getRemainingMinutes() {
        // Integer division truncates, e.g. 119999 ms gives 1 minute; returns 0 without a timer.
        return countDownTimer != null ? (int) (countDownTimer.getRemainingMillis() / 1000 / 60) : 0;
    }

    // --------------life circle & service API------------- //

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Utils.logDebugWithTag(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        Utils.logDebugWithTag(tag, "onDestroy");
        stopScheduler();
        cancelTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.logDebugWithTag(tag, "onStartCommand");
        // Stays 0 when the extra is missing or the system redelivers a null intent on restart; the
        // resulting exception is logged.
        int flag = 0;
        try {
            flag = intent.getIntExtra("keepaliveserviceflag", 0);
        } catch (Exception e) {
            Utils.logException(e);
        }

        // flag为0时只注册定时任务，不做保活工作
        if (flag == 0) {
            startScheduler();
        } else if (flag == 1) {
            if (scheduler == null) {
                stopSelf();
            }
        } else if (flag == 2) {
            stopScheduler();
        } else if (flag == 3) {
            startKeepAlive();
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY_COMPATIBILITY;
    }

}
