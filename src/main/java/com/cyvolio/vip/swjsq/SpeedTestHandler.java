/*
 * Applies speed-test and IP-lookup messages to SpeedTestActivity on the handler's thread. Samples
 * (what 1) and the final result (what 2) both carry a Long speed, update speedBytes and the
 * running maxSpeed and animate the gauge; the final result also ends the testing state and marks a
 * result. What 8 shows the IP and region from an IpInfo, and what 16 shows both as pending. Other
 * codes, such as the 4 that SpeedTestResultListener sends on failure, fall through unhandled.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.vip.swjsq.log.IpInfo;
import com.cyvolio.vip.swjsq.log.Utils;

class SpeedTestHandler extends Handler
{
    final SpeedTestActivity activity;

    SpeedTestHandler(SpeedTestActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // test finished with the final speed
            case 2:
                Utils.logDebugWithTag("XLSpeedUpActivity", "-----END_TEST---------");
                // msg.obj must be a non-null Long, since unboxing null throws.
                activity.speedBytes = (Long) msg.obj;
                if (activity.speedBytes > activity.maxSpeed)
                {
                    activity.maxSpeed = activity.speedBytes;
                }
                // The readout is reset to 0. The needle goes to the final speed unless finished is
                // set, in which case it returns to 0.
                activity.speedView.setSpeed(0L);
                if (!activity.finished)
                {
                    activity.speedView.animateTo(
                            activity.toRotation(activity.speedBytes), 800L);
                } else
                {
                    activity.speedView.animateTo(0.0F, 800L);
                }
                // Testing is turned off before the result is marked.
                activity.setTesting(false);
                activity.setTestResult(true);
                break;

            // speed sample while the test is running
            case 1:
                // Samples change the readout and needle but not the testing or result state.
                activity.speedBytes = (Long) msg.obj;
                if (activity.speedBytes > activity.maxSpeed)
                {
                    activity.maxSpeed = activity.speedBytes;
                }
                activity.speedView.setSpeed(activity.speedBytes);
                activity.speedView.animateTo(
                        activity.toRotation(activity.speedBytes), 800L);
                break;

            // IP address and region received
            case 8:
                IpInfo ipInfo;
                String ip;
                String address;
                // msg.obj must be a non-null IpInfo; IpLookupCallback sends what 8 only with a
                // non-null result.
                ipInfo = (IpInfo) msg.obj;
                ip = ipInfo.ip;
                // A null or empty IP or address shows the failure text instead of the value.
                if (TextUtils.isEmpty(ip))
                {
                    activity.ipText.setText("您的IP地址为：获取失败");
                } else
                {
                    activity.ipText.setText("您的IP地址为：" + ip);
                }
                address = ipInfo.address;
                if (TextUtils.isEmpty(address))
                {
                    activity.regionText.setText("来自获取失败");
                } else
                {
                    activity.regionText.setText("来自" + address);
                }
                break;

            // IP lookup still pending
            case 16:
                // Both lines say the lookup is in progress; IpLookupCallback sends this when a
                // lookup returns null and before it retries.
                activity.ipText.setText("您的IP地址为：正在获取中");
                activity.regionText.setText("来自地区：正在获取中");
                break;
        }
    }
}
