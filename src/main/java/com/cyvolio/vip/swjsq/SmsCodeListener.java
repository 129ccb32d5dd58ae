/*
 * Reacts to SMS results by type. For type 1 it shows success or the error message. A type 2
 * success fills the SMS code input. Errors of other types are ignored.
 */
package com.cyvolio.vip.swjsq;

class SmsCodeListener implements SmsCallback
{
    final RegisterActivityNew activity;

    SmsCodeListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError(int smsType, MemberException e)
    {
        if (smsType == 1)
        {
            RegisterActivityNew.showToast(activity, e.getMessage());
        }
    }

    @Override
    public void onSuccess(int smsType, String data)
    {
        if (smsType == 1)
        {
            RegisterActivityNew.showToast(activity, "短信发送成功");
        } else if (smsType == 2)
        {
            // Puts the returned data into smsCodeInput, which SubmitClickListener reads as the SMS
            // code.
            activity.smsCodeInput.setText(data);
        }
    }
}
