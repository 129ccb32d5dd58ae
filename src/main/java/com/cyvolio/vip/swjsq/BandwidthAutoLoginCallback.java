/*
 * Reports the outcome of the bandwidth screen's automatic login to EventReporter, as "success" or
 * as a "fail:" label built from the error code.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class BandwidthAutoLoginCallback implements LoginCallback {
    final BandwidthActivity activity;

    BandwidthAutoLoginCallback(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
        // Reports the code with the failure, e.g. code 12 becomes "fail:12". Only success
        // refreshes the state.
        EventReporter.reportUserLogin(activity, "fail:" + String.valueOf(e.getCode()));
    }

    @Override
    public void onSuccess(MemberInfo info) {
        EventReporter.reportUserLogin(activity, "success");
        // Runs after the report, so the login event is sent before the user info request begins.
        activity.requestUserInfo();
    }
}
