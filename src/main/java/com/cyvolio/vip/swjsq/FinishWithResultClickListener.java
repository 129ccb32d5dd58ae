/*
 * Keeps no state but the activity and ignores which view was tapped, so one instance can close the
 * screen from several buttons.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * Closes the speed test screen through finishWithResult.
 */
class FinishWithResultClickListener implements View.OnClickListener
{
    final SpeedTestActivity activity;

    FinishWithResultClickListener(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finishWithResult();
    }
}
