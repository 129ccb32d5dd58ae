/*
 * A CountDownTimer for KeepAliveService that mirrors the time left in remainingMillis and forwards
 * each tick to an optional CountdownListener. When the countdown ends, it asks AccelerateManager
 * to recover and refreshes the service notification. It then passes 0 to the listener and marks
 * the manager disconnected.
 */
package com.cyvolio.vip.swjsq;

import android.os.CountDownTimer;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * Custom {@link CountDownTimer} implementation which counts down timers.
 */
class KeepAliveCountdownTimer extends CountDownTimer {

    final KeepAliveService owner;
    private long remainingMillis;
    private CountdownListener listener;
    
    public KeepAliveCountdownTimer(KeepAliveService keepAliveService, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = keepAliveService;
        remainingMillis = millisInFuture;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    /**
     * A newly set listener gets the stored remaining time at once, so it can show a value before
     * the next tick.
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onTimerTick(remainingMillis);
        }
    }

    @Override
    public void onFinish() {
        setRemainingMillis(0);
        // timer expired, recover acceleration.
        try {
            // Failures in recover or in the notification update are only logged, so the listener
            // is still notified and the disconnect still happens.
            AccelerateManager.getInstance().recover();

            owner.updateNotification();
        } catch (Exception e) {
            Utils.logException(e);
        }
        if (listener != null) {
            listener.onTimerFinished(0);
        }
        AccelerateManager.getInstance().setConnected(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        if (listener != null) {
            listener.onTimerTick(millisUntilFinished);
        }
        // The listener is called before remainingMillis is updated, so it must use its argument
        // rather than getRemainingMillis to see the new value.
        setRemainingMillis(millisUntilFinished);

    }
}
