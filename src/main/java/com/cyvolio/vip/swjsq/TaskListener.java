package com.cyvolio.vip.swjsq;

/**
 * Callback for task results, with an onResult overload for each result type plus progress and
 * cancel notifications that carry a BandwidthResult.
 */
public interface TaskListener
{
    void onResult(int code, String message, Object data);

    void onResult(int code, String message, BandwidthResult data);

    void onResult(int code, String message, StringHolder data);

    void onResult(int code, String message, SpeedInfo data);

    void onResult(int code, String message, AccelerationStatus data);

    void onProgress(int code, String message, BandwidthResult data);

    void onCancel(int code, String message, BandwidthResult data);
}
