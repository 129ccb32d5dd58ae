/*
 * Opens the VIP payment page from the user info screen and passes the activity's report code as
 * payReferFrom.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.view.View;

import com.cyvolio.vip.swjsq.vippay.VipPageActivityNew;

class VipButtonClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    VipButtonClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // updateReportCode runs first so that the extra carries the refreshed reportCode.
        activity.updateReportCode();
        Intent intent = new Intent();
        intent.putExtra("payReferFrom", activity.reportCode);
        intent.setClass(activity, VipPageActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
