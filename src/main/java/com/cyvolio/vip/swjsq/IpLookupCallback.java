/*
 * Turns an IP lookup result into messages for the activity's uiHandler. A null result sends what
 * 16 and schedules another lookup after ten seconds. A non-null result sends what 8 with the
 * IpInfo, which SpeedTestHandler shows as address and region.
 */
package com.cyvolio.vip.swjsq;

import android.os.Message;

import com.cyvolio.vip.swjsq.log.IpInfo;
import com.cyvolio.vip.swjsq.log.IpInfoCallback;

class IpLookupCallback implements IpInfoCallback
{
    final SpeedTestActivity activity;

    IpLookupCallback(SpeedTestActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onIpInfoReceived(IpInfo ipInfo)
    {
        Message msg;
        if (ipInfo == null)
        {
            msg = activity.uiHandler.obtainMessage();
            msg.what = 16;
            // msg.obj is null on this path.
            msg.obj = ipInfo;
            activity.uiHandler.sendMessage(msg);
            // retry the lookup after ten seconds
            activity.uiHandler.postDelayed(
                    new IpLookupRetryRunnable(this), 10000L);
        } else
        {
            msg = activity.uiHandler.obtainMessage();
            msg.what = 8;
            msg.obj = ipInfo;
            activity.uiHandler.sendMessage(msg);
        }
    }
}
