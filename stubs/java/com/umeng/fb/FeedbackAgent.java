// Stand-in for Umeng's feedback SDK (not served by any registry): holds the user's contact details
// and the default conversation; updateUserInfo() POSTs the contact to the stand-in server
// (http://umeng.example/feedback/userinfo).
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
            HttpURLConnection conn = (HttpURLConnection) new URL(USER_INFO_URL).openConnection();
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                return conn.getResponseCode() == 200;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.w("FeedbackAgent", "user info not sent: " + e);
            return false;
        }
    }
}
