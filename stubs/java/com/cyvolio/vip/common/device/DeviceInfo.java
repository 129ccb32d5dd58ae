// Stand-in for the maker's device-info SDK: a stable id and name for this device.
package com.cyvolio.vip.common.device;

import android.os.Build;

public class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getDeviceId() {
        return "0123456789abcdef";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
