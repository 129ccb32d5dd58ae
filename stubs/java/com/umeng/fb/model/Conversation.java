// Stand-in for Umeng's feedback SDK (not served by any registry): a feedback conversation. sync()
// POSTs the pending replies to the stand-in server (http://umeng.example/feedback/replies) on a
// worker thread and answers on the main looper.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues user replies and, in sync, sends a snapshot of them on its own thread, dropping only
 * those sent replies once the server answers, so replies added meanwhile wait for the next sync.
 */
public class Conversation {
    private static final String REPLIES_URL = "http://umeng.example/feedback/replies";

    private final List<Reply> pending = new ArrayList<Reply>();

    public Conversation() {
    }

    public synchronized void addUserReply(String content) {
        pending.add(new Reply(content));
    }

    /**
     * Sends {"replies":[{"content":".."},..]}; the answer {"dev_replies":[{"content":".."},..]}
     * holds the developer's replies. On failure the replies stay pending and nobody is called.
     */
    public void sync(final SyncListener listener) {
        final List<Reply> sending;
        synchronized (this) {
            sending = new ArrayList<Reply>(pending);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Reply> devReplies = new ArrayList<Reply>();
                try {
                    JSONArray array = new JSONArray();
                    for (Reply reply : sending) {
                        array.put(new JSONObject().put("content", reply.content));
                    }
                    String answer = post(REPLIES_URL, new JSONObject().put("replies", array).toString());
                    JSONArray dev = new JSONObject(answer).optJSONArray("dev_replies");
                    for (int i = 0; dev != null && i < dev.length(); i++) {
                        devReplies.add(new Reply(dev.getJSONObject(i).optString("content", "")));
                    }
                } catch (Exception e) {
                    Log.w("Conversation", "feedback sync failed: " + e);
                    return;
                }
                synchronized (Conversation.this) {
                    pending.removeAll(sending);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSendUserReply(sending);
                        listener.onReceiveDevReply(devReplies);
                    }
                });
            }
        }, "umeng-fb-sync").start();
    }

    /** POSTs a JSON body and returns the answer's text (HTTP 200 only). */
    public static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
