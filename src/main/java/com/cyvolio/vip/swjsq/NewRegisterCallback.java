/*
 * Handles the result of the registration SubmitClickListener sends from RegisterActivityNew.
 * Success reports it, shows a toast and starts a password login whose outcome goes to
 * activity.loginCallback. Failure reports the error code, shows the message and re-enables the
 * submit button with the assist colour, leaving the activity open for another try.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class NewRegisterCallback implements ResultCallback
{
    final RegisterActivityNew activity;

    NewRegisterCallback(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess()
    {
        EventReporter.reportUserRegister(activity, "success");
        RegisterActivityNew.showToast(activity, "注册成功，正在登录");
        // Logs in with account and password as SubmitClickListener saved them. In email mode,
        // account holds the email address.
        UserSessionManager.getInstance().loginByPassword(activity.account,
                activity.password, activity.loginCallback);
    }

    @Override
    public void onError(MemberException e)
    {
        // The label is "fail:" plus the error code, e.g. code 3 gives "fail:3".
        EventReporter.reportUserRegister(activity, "fail:" + String.valueOf(e.getCode()));
        String message = "注册失败 " + e.getMessage();
        RegisterActivityNew.showToast(activity, message);
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(R.string.register_button_name);
        activity.submitButton.setTextColor(activity.getResources().getColor(R.color.assist));
        activity.hideLoading();
    }
}
