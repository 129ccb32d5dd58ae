/*
 * Member info callback that starts loading the avatar once the info arrives; errors are ignored.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.Utils;

class UserInfoImageCallback implements UserInfoCallback {
    final UserInfoActivity activity;

    UserInfoImageCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
    }

    @Override
    public void onSuccess(MemberInfo info) {
        String url = info.getImgUrl();
        // getImgUrl never returns null, so an empty or non-http URL simply skips the load.
        if (url.startsWith("http")) {
            // Asks for a larger image by swapping the size segment, so a path containing /50x50
            // becomes /100x100.
            url = url.replace("/50x50", "/100x100");
            Utils.logDebugWithTag(UserInfoActivity.userInfoTag, "load image url " + url);
            activity.avatarLoader.load(url, activity.avatarView);
        }
    }
}
