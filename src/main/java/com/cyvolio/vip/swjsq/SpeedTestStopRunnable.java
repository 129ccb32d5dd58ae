/*
 * Stops the task the activity's downloader currently holds; getTask must return a task when this
 * runs.
 */
package com.cyvolio.vip.swjsq;

class SpeedTestStopRunnable implements Runnable
{
    final SpeedTestActivity activity;

    SpeedTestStopRunnable(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.downloader.getTask().stop();
    }
}
