/*
 * SpeedTestTask calls onStart first, then onProgress repeatedly, and ends with either onFailure or
 * onComplete followed by onSuccess. cancel() produces onPause, and stop() only onSuccess.
 */
package com.cyvolio.vip.swjsq.speedtest;

/**
 * Events of a speed test download. Calls may come on any thread.
 */
public interface SpeedTestListener {
    void onStart(SpeedTestTask task);

    /** About every 500 ms while the download runs; bytes is the total received so far. */
    void onProgress(SpeedTestTask task, long bytes);

    /**
     * Sent only by cancel(), and always with a null exception.
     */
    void onPause(SpeedTestTask task, Exception e);

    void onComplete(SpeedTestTask task);

    /** Once per task: when every part has arrived, or when stop() ends the measurement. */
    void onSuccess(SpeedTestTask task, long bytes);

    void onFailure(SpeedTestTask task, Exception e);
}
