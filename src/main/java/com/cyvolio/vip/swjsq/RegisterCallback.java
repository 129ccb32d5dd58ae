/*
 * Handles the registration result for RegisterActivity. Success reports the event, shows a toast
 * and logs in with the activity's userName and password, sending the outcome to
 * activity.loginCallback. Failure reports the error code, shows its message, re-enables
 * registerButton with the assist colour and hides the loading indicator while the activity stays
 * open.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

/**
 * Result of the registration request started by RegisterSubmitClickListener.
 */
class RegisterCallback implements ResultCallback
{
    final RegisterActivity activity;

    RegisterCallback(RegisterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess()
    {
        EventReporter.reportUserRegister(activity, "success");
        RegisterActivity.showToast(activity, "注册成功，正在登录");
        // userName and password are read only at this point, so they must already hold the
        // registered credentials.
        UserSessionManager.getInstance().loginByPassword(activity.userName,
                activity.password, activity.loginCallback);
    }

    @Override
    public void onError(MemberException e)
    {
        EventReporter.reportUserRegister(activity, "fail:" + String.valueOf(e.getCode()));
        String message = "注册失败 " + e.getMessage();
        RegisterActivity.showToast(activity, message);
        activity.registerButton.setEnabled(true);
        activity.registerButton.setText(R.string.register_button_name);
        activity.registerButton.setTextColor(activity.getResources().getColor(R.color.assist));
        activity.hideLoading();
    }
}
