/*
 * Receives feedback sync results for FeedBackActivity. Developer replies are ignored. A sent user
 * reply shows a success toast and clears the type selection, content and contact fields so the
 * form is ready for new input.
 */
package com.cyvolio.vip.swjsq;

import android.widget.Toast;

import com.umeng.fb.SyncListener;

import java.util.List;

/**
 * Listen to result of feedback submit request.
 */
class FeedBackResultListener implements SyncListener {

    final FeedBackActivity owner;

    FeedBackResultListener(FeedBackActivity activity) {
        owner = activity;
    }

    @Override
    public void onReceiveDevReply(List devReplies) {
    }

    @Override
    public void onSendUserReply(List userReplies) {
        Toast.makeText(owner, "发送成功", Toast.LENGTH_SHORT).show();
        owner.typeGroup.clearCheck();
        owner.contentInput.setText("");
        owner.contactInput.setText("");
    }
}
