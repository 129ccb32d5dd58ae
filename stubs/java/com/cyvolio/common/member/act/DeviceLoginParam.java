// Stand-in for the maker's sign-in SDK: the parameters of a device (WeChat entry) sign-in.
package com.cyvolio.common.member.act;

public class DeviceLoginParam {
    public String deviceId;
    public String deviceName;
}
