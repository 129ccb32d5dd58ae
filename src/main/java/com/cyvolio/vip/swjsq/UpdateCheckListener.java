/*
 * Reacts to the Umeng update check result on the bandwidth screen. Code 0 passes the update info
 * to the activity's upgrade dialog, and codes 1 and 3 are only logged. Code 2 shows a toast saying
 * updates happen only over wifi, and any other code is ignored.
 */
package com.cyvolio.vip.swjsq;

import android.widget.Toast;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyvolio.vip.swjsq.log.Utils;

class UpdateCheckListener implements UmengUpdateListener {
    final BandwidthActivity activity;

    UpdateCheckListener(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateReturned(int code, UpdateResponse info) {
        switch (code) {
        case 0:
            activity.showUpgradeDialog(info);
            break;
        case 1:
            Utils.logDebug("no update");
            break;
        case 2:
            Toast.makeText(activity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                    .show();
            break;
        case 3:
            Utils.logDebug("update timeout");
            break;
        default:
            break;
        }
    }
}
