// Stand-in for Umeng's update SDK (not served by any registry): receives the update check's answer
// (0 update, 1 none, 2 Wi-Fi only, 3 failure or timeout).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int statusCode, UpdateResponse updateInfo);
}
