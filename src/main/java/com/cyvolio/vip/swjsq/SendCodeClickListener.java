/*
 * Checks the phone number and, if it has 11 characters, disables the get-code text, starts the
 * activity's countdown and requests an SMS verification code with results going to
 * activity.smsCallback.
 */
package com.cyvolio.vip.swjsq;

import android.text.TextUtils;
import android.view.View;

class SendCodeClickListener implements View.OnClickListener
{
    final RegisterActivityNew activity;

    SendCodeClickListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String phone = activity.phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone))
        {
            RegisterActivityNew.showToast(activity, "请输入手机号");
        } else if (phone.length() != 11)
        {
            // Only the length is checked, so any 11-character text passes.
            RegisterActivityNew.showToast(activity, "请输入正确的手机号");
        } else
        {
            // The text is disabled before the request so that a second tap cannot send a second
            // request while the countdown runs.
            activity.getCodeText.setEnabled(false);
            activity.getCodeText.setTextColor(activity.getResources().getColor(R.color.code_disabled_text));
            activity.startCountDown();
            UserSessionManager.getInstance().requestMobileVerify(
                    phone, 1, activity, activity.smsCallback);
        }
    }
}
