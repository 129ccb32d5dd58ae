/*
 * Handles the login outcome in RegisterActivity. Both paths report the event, show a toast,
 * restore registerButton's enabled state, text and colour and hide the loading indicator. Failure
 * then closes the activity with finish and success with finishWithSuccess.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class RegisterLoginCallback implements LoginCallback
{
    final RegisterActivity activity;

    RegisterLoginCallback(RegisterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e)
    {
        // The label is "fail:" plus the error code, e.g. code 7 gives "fail:7".
        EventReporter.reportUserLogin(activity, "fail:" + String.valueOf(e.getCode()));
        String message = "登录失败，" + e.getMessage();
        RegisterActivity.showToast(activity, message);
        activity.registerButton.setEnabled(true);
        activity.registerButton.setText(R.string.register_button_name);
        activity.registerButton.setTextColor(activity.getResources().getColor(R.color.firstTextColor));
        activity.hideLoading();
        // The activity closes on failure too, just without finishWithSuccess.
        activity.finish();
    }

    @Override
    public void onSuccess(MemberInfo memberInfo)
    {
        EventReporter.reportUserLogin(activity, "success");
        RegisterActivity.showToast(activity, "登录成功");
        activity.registerButton.setEnabled(true);
        activity.registerButton.setText(R.string.register_button_name);
        activity.registerButton.setTextColor(activity.getResources().getColor(R.color.firstTextColor));
        activity.hideLoading();
        activity.finishWithSuccess();
    }
}
