package com.cyvolio.vip.swjsq;

import android.view.View;

/**
 * Closes the speed test screen through finishWithResult.
 */
class RetestClickListener implements View.OnClickListener
{
    final SpeedTestActivity activity;

    RetestClickListener(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finishWithResult();
    }
}
