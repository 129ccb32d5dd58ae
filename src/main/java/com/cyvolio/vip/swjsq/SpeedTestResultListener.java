/*
 * Forwards a SpeedTestTask's progress and success to the activity's uiHandler as speed messages,
 * what 1 for samples and what 2 for the final value. A failure sends what 4 with no speed. Start,
 * pause and complete are ignored.
 */
package com.cyvolio.vip.swjsq;

import android.os.Message;

import com.cyvolio.vip.swjsq.speedtest.SpeedTestListener;
import com.cyvolio.vip.swjsq.speedtest.SpeedTestTask;

class SpeedTestResultListener implements SpeedTestListener
{
    final SpeedTestActivity activity;

    SpeedTestResultListener(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart(SpeedTestTask task)
    {
    }

    @Override
    public void onProgress(SpeedTestTask task, long bytes)
    {
        // bytes per second
        long speed = (long) ((double) task.getReceivedBytes() / task.getElapsedMillis() * 1000.0);
        // The speed is received bytes over elapsed milliseconds scaled to seconds, e.g. 2,000,000
        // bytes in 4,000 ms gives 500,000 per second; the bytes argument is not used. With zero
        // elapsed time, any received bytes give Infinity and the cast yields Long.MAX_VALUE, and
        // zero bytes give NaN and the cast yields 0.
        Message message = activity.uiHandler.obtainMessage();
        message.what = 1;
        // Boxed as a Long, the type SpeedTestHandler casts msg.obj to.
        message.obj = speed;
        activity.uiHandler.sendMessage(message);
    }

    @Override
    public void onPause(SpeedTestTask task, Exception e)
    {
    }

    @Override
    public void onComplete(SpeedTestTask task)
    {
    }

    @Override
    public void onSuccess(SpeedTestTask task, long bytes)
    {
        // bytes per second
        long speed = (long) ((double) task.getReceivedBytes() / task.getElapsedMillis() * 1000.0);
        // The final speed uses the same formula as the samples.
        Message message = activity.uiHandler.obtainMessage();
        message.what = 2;
        message.obj = speed;
        activity.uiHandler.sendMessage(message);
    }

    @Override
    public void onFailure(SpeedTestTask task, Exception e)
    {
        // No speed is attached to the failure message.
        Message message = activity.uiHandler.obtainMessage();
        message.what = 4;
        activity.uiHandler.sendMessage(message);
    }
}
