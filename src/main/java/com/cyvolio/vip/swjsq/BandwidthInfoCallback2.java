package com.cyvolio.vip.swjsq;

import android.view.View;

import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

class BandwidthInfoCallback2 implements UserInfoCallback {
    final BandwidthActivity activity;

    BandwidthInfoCallback2(BandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(MemberException e) {
        // On error the name and expiry are cleared and both tips are hidden.
        activity.nameText.setText(null);
        activity.expireText.setText(null);
        activity.loginTip.setVisibility(View.INVISIBLE);
        activity.vipTip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(MemberInfo info) {
        // debugEnabled is set after the first avatar load. While it is true, the whole update,
        // including name and expiry, is skipped.
        if (!CircleImageLoader.debugEnabled) {
            String url = info.getImgUrl();
            if (url.startsWith("http")) {
                url = url.replace("/50x50", "/100x100");
                Utils.logDebugWithTag(BandwidthActivity.tag, "load image url " + url);
                activity.imageLoader.load(url, activity.avatarView);
                CircleImageLoader.debugEnabled = true;
            }
            // Falls back to the user name when the nick name is null or empty.
            if (info.getNickName() == null || info.getNickName().equals("")) {
                activity.nameText.setText(info.getUserName());
            } else {
                activity.nameText.setText(info.getNickName());
            }
            if (info.isYear()) {
                activity.yearBadgeView.setVisibility(View.VISIBLE);
            } else {
                activity.yearBadgeView.setVisibility(View.GONE);
            }
            // A non-member on their own account sees the bare date, or "" unless it has 8
            // characters. Everyone else gets the "到期" suffix, and the date is also handled and
            // saved.
            if(info.getVipType() == 0 && !info.isOtherAccount() ){
            	activity.expireText.setText(info.getFormattedExpireDate());
            }else {
            	activity.handleExpiry(info);
            	activity.expireText.setText(info.getFormattedExpireDate() + "到期");
                activity.saveExpireDate(info.getFormattedExpireDate());
    		}
        }
        
    }

}
