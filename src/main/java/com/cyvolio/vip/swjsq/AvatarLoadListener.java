/*
 * Volley listener that turns a downloaded avatar into a round image with a border and shows it in
 * the user info screen's avatar view.
 */
package com.cyvolio.vip.swjsq;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

class AvatarLoadListener implements Response.Listener {
    final UserInfoActivity activity;

    AvatarLoadListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    public void showAvatar(Bitmap bitmap) {
        Utils.logDebugWithTag(UserInfoActivity.userInfoTag, "loadImageOnResponse");
        // Each intermediate bitmap is recycled once the next one has been built from it, so only
        // the bordered image stays held by the view.
        Bitmap round = CircleImageLoader.cropCircle(bitmap);
        Utils.recycleBitmap(bitmap);
        Bitmap image = CircleImageLoader.addRoundBorder(round);
        Utils.recycleBitmap(round);
        activity.avatarView.setImageBitmap(image);
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener type delivers an Object, so the request must produce a Bitmap or this
        // cast throws.
        showAvatar((Bitmap) response);
    }
}
