// Stand-in for Umeng's update SDK (not served by any registry): asks the stand-in server
// (http://umeng.example/update) for the newest version and compares it with the installed
// versionCode there; downloads the new package into the cache. Network work runs on a worker
// thread, answers come on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for a newer version and downloads its package on worker threads, answering checks on the
 * main looper.
 */
public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";
    private static final String UPDATE_URL = "http://umeng.example/update?versionCode=";

    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    /** The stand-in never shows a dialog of its own, so there is nothing to switch. */
    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        final UmengUpdateListener target = listener;
        final String url = UPDATE_URL + installedVersionCode(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                try {
                    JSONObject json = new JSONObject(new String(get(url), "UTF-8"));
                    // Only statuses 0, 1 and 3 come out of this stub, which checks on any network;
                    // Umeng's SDK can also report 2 when it is not on Wi-Fi.
                    if (json.optBoolean("update", false)) {
                        response = new UpdateResponse();
                        response.version = json.optString("version", "");
                        response.updateLog = json.optString("update_log", "");
                        response.path = json.optString("path", "");
                        status = 0;
                    } else {
                        status = 1;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + e);
                    status = 3;
                }
                final int code = status;
                final UpdateResponse info = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onUpdateReturned(code, info);
                        }
                    }
                });
            }
        }, "umeng-update").start();
    }

    /**
     * This stub only saves the package into the cache and logs the result, calling nobody back;
     * Umeng's SDK shows the download in a notification and offers to install it.
     */
    public static void startDownload(Context context, UpdateResponse response) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final String path = response.path == null ? "" : response.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        final File file = new File(dir, name.length() == 0 ? "update.apk" : name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(path);
                    try (InputStream in = conn.getInputStream();
                            OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    } finally {
                        conn.disconnect();
                    }
                    Log.d(TAG, "downloaded " + file);
                } catch (Exception e) {
                    Log.w(TAG, "download failed: " + e);
                }
            }
        }, "umeng-download").start();
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, out);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
