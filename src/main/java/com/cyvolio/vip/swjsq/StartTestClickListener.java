/*
 * Starts a speed test through the activity's startSpeedTest on every click, with no guard against
 * repeated clicks.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

class StartTestClickListener implements View.OnClickListener
{
    final SpeedTestActivity activity;

    StartTestClickListener(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.startSpeedTest();
    }
}
