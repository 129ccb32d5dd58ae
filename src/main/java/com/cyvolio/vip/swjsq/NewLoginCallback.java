/*
 * Handles the login that follows a successful registration in RegisterActivityNew. Both outcomes
 * report the result, show a toast, give back the submit button that SubmitClickListener disabled
 * and hide the loading indicator. Failure closes the activity with finish, and success closes it
 * with finishWithResult.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class NewLoginCallback implements LoginCallback
{
    final RegisterActivityNew activity;

    NewLoginCallback(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e)
    {
        // The label is "fail:" plus the error code, e.g. code 5 gives "fail:5".
        EventReporter.reportUserLogin(activity, "fail:" + String.valueOf(e.getCode()));
        String message = "登录失败，" + e.getMessage();
        RegisterActivityNew.showToast(activity, message);
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(R.string.register_button_name);
        activity.submitButton.setTextColor(activity.getResources().getColor(R.color.firstTextColor));
        activity.hideLoading();
        // The activity closes here even though the registration before this login succeeded.
        activity.finish();
    }

    @Override
    public void onSuccess(MemberInfo memberInfo)
    {
        EventReporter.reportUserLogin(activity, "success");
        RegisterActivityNew.showToast(activity, "登录成功");
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(R.string.register_button_name);
        activity.submitButton.setTextColor(activity.getResources().getColor(R.color.firstTextColor));
        activity.hideLoading();
        activity.finishWithResult();
    }
}
