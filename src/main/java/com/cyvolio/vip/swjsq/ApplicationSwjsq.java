/*
 * Process-wide Application that publishes itself as a static singleton and builds shared services
 * at startup. onCreate stores the instance first, derives a peer id from the Wi-Fi MAC address,
 * and creates a Volley request queue. It then initializes the member, report and pay managers with
 * that id and the app version, and starts the session listener, acceleration manager, keep-alive
 * service binding and a connectivity receiver. Activities report themselves as the current
 * foreground activity, and helpers return preferences, version, OS and network-state strings.
 * onTerminate unregisters the receiver and releases the keep-alive service.
 */
package com.cyvolio.vip.swjsq;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvolio.common.member.MemberManager;
import com.cyvolio.common.pay.PayManager;
import com.cyvolio.common.report.ReportManager;
import com.cyvolio.vip.swjsq.log.Utils;

public class ApplicationSwjsq extends Application {

    /**
     * 全局Context，原则上是getApplicationContext()
     */
    private static ApplicationSwjsq instance;    // 全局便利的context

    private static final String tag = ApplicationSwjsq.class.getSimpleName();

    private Activity currentActivity = null;    // 当前显示的activity
    private RequestQueue requestQueue;
    private String peerId; // 初始化返回的peerid

    public static ApplicationSwjsq getInstance() {
        return instance;
    }

    /**
     * 初始化公共组件
     */
    private void initCommonComponents() {
        // Used if the package lookup fails; otherwise replaced by versionName.
        String version = "0.0";
        try {
            version = ApplicationSwjsq.getInstance().getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException ignored) {
        }

        // getPeerId is valid here only because onCreate calls createPeerId before
        // initCommonComponents; all three managers get the same id and version.
        MemberManager.getInstance().init(this, 68, version, getPeerId());
        ReportManager.getInstance().init(this, 68, "jiasu_net", version, peerId);
        PayManager.getInstance().init(this, 68, version, getPeerId());

    }

    private void initRequestQueue() {
        requestQueue = Volley.newRequestQueue(this);
    }

    private String createPeerId() {
        String peerId;
        String macAddress = null;
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Failures from the Wi-Fi service or connection info are caught as RuntimeException,
            // leaving macAddress null so the default branch is taken.
            macAddress = wm.getConnectionInfo().getMacAddress();
        } catch (RuntimeException ignored) {
        }
        if (macAddress == null) {
            // Fixed default id when no MAC could be read; it ends in the same "004V" suffix as the
            // MAC-based form.
            peerId = "0000000000000000004V";
            Utils.logDebugWithTag(tag, "got default peerid " + peerId +
                    " because of WIFI_SERVICE failure");
        } else {
            // Strips colon, comma and period separators, uppercases the result and appends "004V",
            // e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF004V".
            peerId = macAddress.replaceAll("[:,.]", "").toUpperCase() + "004V";
            Utils.logDebugWithTag(tag, "got peerid " + peerId + " from macAddress address " + macAddress);
        }
        return peerId;
    }

    /**
     * Registered in onCreate and unregistered in onTerminate; it receives this application as its
     * context.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * 得到指定名称的Preferences
     */
    public SharedPreferences getPrefs(final String prefName) {
        // MODE_PRIVATE keeps each named preferences file readable only by this app.
        return getSharedPreferences(prefName, MODE_PRIVATE);
    }

    public void setCurrentActivity(Activity currentActivity) {
        // Activities pass themselves in onResume and pass null in onPause only while they are
        // still current, as GuideActivity does.
        this.currentActivity = currentActivity;
    }

    /**
     * 全局默认request queue
     *
     * @return request queue
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * 得到版本名称字符串
     */
    public String getVersionString() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins name and code with a dot, e.g. versionName "2.1" with versionCode 30 gives
            // "2.1.30"; returns "unknown" if the package lookup throws.
            return pinfo.versionName + "." + pinfo.versionCode;
        } catch (NameNotFoundException ignored) {
        }
        return "unknown";
    }

    /**
     * 得到系统版本字符串
     */
    public String getSystemVersion() {
        return Build.VERSION.RELEASE + "." + Build.VERSION.SDK_INT;
    }

    /**
     * 得到wifi和mobile网络连接状态字符串
     */
    public String getNetworkState() {
        String networkState = "unknown";
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Built in two steps. If the wifi part throws, the result stays "unknown". If only the
            // mobile part throws, the wifi text is kept. Either way the exception is logged.
            networkState = "wifi:" + cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString();
            networkState += " mobile:" + cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().toString();
        } catch (Exception e) {
            Utils.logException(e);
        }
        return networkState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because initCommonComponents and the singletons started below call
        // getInstance.
        instance = this;

        // 友盟更新配置
        com.umeng.update.UpdateConfig.setDebug(false);

        // Must precede initCommonComponents, which passes peerId to the managers.
        peerId = createPeerId();

        initRequestQueue();// 请求队列
        initCommonComponents();     // 初始化公共组件
        UserSessionManager.getInstance().addRegisterListener();
        AccelerateManager.getInstance().init();
        KeepAliveServiceClient.getInstance().bindService();
        registerNetworkReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Guarded because unregisterReceiver throws if the receiver is not registered.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            Utils.logException(e);
        }
        // Releases the binding first, then asks the starter to stop the keep-alive service.
        KeepAliveServiceClient.getInstance().unbindService();
        KeepAliveServiceStarter.tryStopKeepAliveService();
    }
}
