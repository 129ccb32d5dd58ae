package com.cyvolio.vip.swjsq;

import android.graphics.Bitmap;

import com.android.volley.v;
import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthImageCallback implements v {
    final BandwidthActivity activity;

    BandwidthImageCallback(BandwidthActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the user-info screen, the circle is shown without a border. The source bitmap is
     * recycled after cropping.
     */
    public void a(Bitmap bitmap) {
        Utils.logDebugWithTag(BandwidthActivity.tag, "loadImageOnResponse");
        Bitmap round = CircleImageLoader.cropCircle(bitmap);
        Utils.recycleBitmap(bitmap);
        activity.avatarView.setImageBitmap(round);
    }

    @Override
    public void a(Object response) {
        a((Bitmap) response);
    }
}
