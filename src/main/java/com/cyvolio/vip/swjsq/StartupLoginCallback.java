/*
 * Reports the outcome of the startup login and then calls jumpToBandwidth either way, so a failed
 * login does not hold up startup; failures are reported as "fail:" plus the code.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class StartupLoginCallback implements LoginCallback
{
    final StartupActivity activity;

    StartupLoginCallback(StartupActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException memberException)
    {
        EventReporter.reportUserLogin(activity, "fail:" + String.valueOf(memberException.getCode()));
        activity.jumpToBandwidth();
    }

    @Override
    public void onSuccess(MemberInfo memberInfo)
    {
        EventReporter.reportUserLogin(activity, "success");
        activity.jumpToBandwidth();
    }
}
