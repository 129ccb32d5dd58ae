/*
 * Volley listener that crops a downloaded image to a circle and shows it in the bandwidth screen's
 * backImage view, without the border step the avatar path adds.
 */
package com.cyvolio.vip.swjsq;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthImageCallback implements Response.Listener<Bitmap> {
    final BandwidthActivity activity;

    BandwidthImageCallback(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        Utils.logDebugWithTag(BandwidthActivity.TAG, "loadImageOnResponse");
        Bitmap round = CircleImageLoader.cropCircle(bitmap);
        // The downloaded bitmap is recycled once the round one exists; only the cropped image is
        // kept by the view.
        Utils.recycleBitmap(bitmap);
        activity.backImage.setImageBitmap(round);
    }
}
