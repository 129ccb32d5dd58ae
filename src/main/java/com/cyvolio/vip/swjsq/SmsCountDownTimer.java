/*
 * Drives the get-code label while a resend is blocked: each tick shows the remaining whole
 * seconds, and the finish re-enables the label and restores its text and hint colour.
 */
package com.cyvolio.vip.swjsq;

import android.os.CountDownTimer;

class SmsCountDownTimer extends CountDownTimer
{
    final RegisterActivityNew activity;

    public SmsCountDownTimer(RegisterActivityNew activity, long millisInFuture,
                             long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish()
    {
        activity.getCodeText.setEnabled(true);
        activity.getCodeText.setText("获取验证码");
        activity.getCodeText.setTextColor(activity.getResources().getColor(R.color.hint_text));
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division truncates, e.g. 59,800 ms left shows "59s后重新获取".
        int seconds = (int) (millisUntilFinished / 1000L);
        activity.getCodeText.setText(seconds + "s后重新获取");
    }
}
