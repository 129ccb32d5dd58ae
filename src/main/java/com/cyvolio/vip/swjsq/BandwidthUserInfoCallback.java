/*
 * Fills the bandwidth screen's header from a user info request. On success it loads the avatar,
 * shows a name, shows or removes the arrow, and sets the expiry text and badge. On error it blanks
 * the header. Everything is written straight into the activity's view fields, which Android only
 * allows from the UI thread, so results must be delivered there. Because hasSetProfileImage is
 * static, it is shared by every BandwidthActivity instance.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;

import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthUserInfoCallback implements UserInfoCallback {
    final BandwidthActivity activity;

    BandwidthUserInfoCallback(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
        // On error the name and expiry are cleared and both tips are hidden.
        activity.titleText.setText(null);
        activity.subtitleText.setText(null);
        // INVISIBLE keeps the space of the icon and badge, so the rest of the header does not
        // shift.
        activity.vipIcon.setVisibility(View.INVISIBLE);
        activity.vipBadgeText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(MemberInfo info) {
        // hasSetProfileImage is set after the first avatar load. While it is true, the whole update,
        // including name and expiry, is skipped.
        if (!CircleImageLoader.hasSetProfileImage) {
            String url = info.getImgUrl();
            // Only a URL starting with "http" sets the flag, so a user without one gets the name
            // and expiry refreshed on every success.
            if (url.startsWith("http")) {
                // Asks for the larger avatar, e.g. ".../50x50/a.jpg" becomes ".../100x100/a.jpg".
                // URLs without "/50x50" pass through unchanged.
                url = url.replace("/50x50", "/100x100");
                Utils.logDebugWithTag(BandwidthActivity.TAG, "load image url " + url);
                activity.imageLoader.load(url, activity.backImage);
                CircleImageLoader.hasSetProfileImage = true;
            }
            // Falls back to the user name when the nick name is null or empty.
            if (info.getNickName() == null || info.getNickName().equals("")) {
                activity.titleText.setText(info.getUserName());
            } else {
                activity.titleText.setText(info.getNickName());
            }
            // GONE also frees the arrow's layout space, unlike the INVISIBLE used for the icon and
            // badge on error.
            if (info.isYear()) {
                activity.arrowImage.setVisibility(View.VISIBLE);
            } else {
                activity.arrowImage.setVisibility(View.GONE);
            }
            // A non-member on their own account sees the bare date, or "" unless it has 8
            // characters. Everyone else gets the "到期" suffix, and the badge is updated and the
            // date checked for the expiry reminder.
            if(info.getVipType() == 0 && !info.isOtherAccount() ){
            	// The badge is not updated on this branch, so a badge set by an earlier call stays
            	// as it was.
            	activity.subtitleText.setText(info.getFormattedExpireDate());
            }else {
            	activity.updateVipView(info);
            	activity.subtitleText.setText(info.getFormattedExpireDate() + "到期");
                activity.checkExpiryOf(info.getFormattedExpireDate());
    		}
        }
        
    }

}
