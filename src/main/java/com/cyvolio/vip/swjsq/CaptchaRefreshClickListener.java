/*
 * Reloads the captcha on click, at most once every two seconds, using the activity's startTime
 * field as the time of the last accepted click.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

import com.cyvolio.vip.swjsq.log.Utils;

/**
 * Reloads the captcha through activity.loadCaptcha.
 */
class CaptchaRefreshClickListener implements View.OnClickListener
{
    final RegisterActivityNew activity;

    CaptchaRefreshClickListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // ignore repeated clicks within two seconds
        if (System.currentTimeMillis() - activity.startTime > 2000L)
        {
            // SubmitClickListener also writes startTime, so an accepted submit within the last two
            // seconds blocks a refresh too.
            activity.startTime = Utils.getCurrentTimeMillis();
            activity.loadCaptcha();
        }
    }
}
