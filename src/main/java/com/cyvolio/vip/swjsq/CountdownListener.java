package com.cyvolio.vip.swjsq;

/**
 * Countdown event listener for {@link KeepAliveService}.
 */
public interface CountdownListener {

    /**
     * Invoked on each tick with the remaining time.
     * 
     * @param millisUntilFinished
     *            remaining milliseconds
     */
    void onTimerTick(long millisUntilFinished);

    /**
     * Invoked when the countdown has finished.
     * 
     * @param millisUntilFinished
     *            remaining milliseconds
     */
    void onTimerFinished(long millisUntilFinished);
}
