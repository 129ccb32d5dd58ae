package com.cyvolio.vip.swjsq;

/**
 * Callback for task results. The overloads differ only in the type of the third argument, so a
 * null third argument needs a cast.
 */
public interface TaskListener
{
    void onResult(int task, String message, Object data);

    void onResult(int type, String phone, BandwidthResult bandwidthResult);

    void onResult(int type, String phone, StringHolder param);

    void onResult(int code, String phone, SpeedInfo proxyInfo);

    void onResult(int event, String holder, AccelerationStatus param);

    void onProgress(int type, String phone, BandwidthResult bandwidthResult);

    void onCancel(int type, String phone, BandwidthResult bandwidthResult);
}
