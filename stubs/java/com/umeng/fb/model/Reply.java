// Stand-in for Umeng's feedback SDK (not served by any registry): one message of a conversation.
package com.umeng.fb.model;

public class Reply {
    public String content;

    Reply(String content) {
        this.content = content;
    }
}
