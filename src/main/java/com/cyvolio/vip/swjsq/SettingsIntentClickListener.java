/*
 * Opens the system settings from the bandwidth screen. It picks the general settings page on API
 * levels above 10 and the wireless settings page on older ones.
 */
package com.cyvolio.vip.swjsq;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class SettingsIntentClickListener implements View.OnClickListener {
    final BandwidthActivity activity;

    SettingsIntentClickListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any failure, such as no activity being able to handle the intent, is printed and
        // ignored, so the click never takes down the screen.
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT > 10) { // 3.0以上
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            } else {
                intent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
