// Stand-in for Umeng's feedback SDK (not served by any registry): holds the user's contact details
// and the default conversation; updateUserInfo() POSTs the contact to the stand-in server
// (http://umeng.example/feedback/userinfo).
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.util.Map;

public class FeedbackAgent {
    private static final String USER_INFO_URL = "http://umeng.example/feedback/userinfo";

    private final Conversation conversation = new Conversation();
    private volatile UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** Blocking (call it off the main thread): sends {"contact":{..}}; true when the server took it. */
    public boolean updateUserInfo() {
        UserInfo info = userInfo;
        Map<String, String> contact = info == null ? null : info.getContact();
        try {
            JSONObject body = new JSONObject();
            body.put("contact", contact == null ? new JSONObject() : new JSONObject(contact));
            Conversation.post(USER_INFO_URL, body.toString());
            return true;
        } catch (Exception e) {
            Log.w("FeedbackAgent", "user info not sent: " + e);
            return false;
        }
    }
}
