// Stand-in for Umeng's feedback SDK (not served by any registry): receives the answer of a sync.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> devReplies);

    void onSendUserReply(List<Reply> userReplies);
}
