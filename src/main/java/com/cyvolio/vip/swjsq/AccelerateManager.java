/*
 * Drives the client side of a bandwidth-acceleration service through one shared singleton. init()
 * must run first: it takes the application context and Volley queue, reads the portal and log
 * URLs, registers a connectivity receiver and subscribes to user changes. resetAndQueryPortal()
 * then asks the portal for an interface host. Its callback writes that host into the static
 * BASE_URL and calls queryBandwidth(); upgrade, recover, keepAlive and queryTryInfo build their
 * URLs on that base. Each request gets its own listener objects, which read and write this
 * manager's package-visible flags and retry counters and report back through dispatchResult() and
 * statusListener.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvolio.vip.swjsq.log.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerateManager implements UserChangeListener {

    /**
     * Log tag shared by this manager and all of its listener classes.
     */
    static final String TAG = AccelerateManager.class.getSimpleName();
    
    /**
     * Instance of AccelerateManager
     */
    private static AccelerateManager INSTANCE = new AccelerateManager();

    /**
     * Server url
     */
    static String BASE_URL = "http://";
    
    /**
     * connection status
     */
    private boolean connected = false;
    
    /**
     * client infos
     */
    private String peerId;
    /**
     * clientVersion and peerId are read in init(); the URL builders append them as they are, so
     * before init() they appear as the text null.
     */
    private String clientVersion;
    
    /**
     * acceleration state
     */
    private boolean accelerating = false;
    /**
     * Set from each successful bandwidth response (can_upgrade == 1) and forced false on errno
     * 520, on a bandwidth parse failure and on keep-alive errno 520 with network type 5.
     */
    private boolean canUpgrade;
    
    /**
     * remote server info
     */
    private String serverUrl;
    /**
     * Like serverUrl above, read from string resources in init(); serverUrl is used only by
     * queryPortal() and logUrl only by sendLog().
     */
    private String logUrl;
    
    /**
     * Data Structures
     */
    private MemberInfo userInfo = new MemberInfo();
    /**
     * Log text waiting for flushLog(); empty means nothing is pending.
     */
    private String pendingLog = "";
    
    /**
     * Callbacks
     */
    private TaskListener callback;
    /**
     * Package-visible so the listener classes can notify it directly; every use is null-checked,
     * so it may stay unset.
     */
    AccelerationCallback statusListener;
    
    Context context;
    /**
     * Created in registerNetworkReceiver() only when a context exists; keep-alive listeners call
     * markNeedRetry() on it, so init() must have run first.
     */
    ConnectivityReceiver networkReceiver;
    private RequestQueue requestQueue;
    /**
     * Overwritten from each successful bandwidth response.
     */
    public String province = "";
    public String sp = "";
    
    /**
     * Volley DefaultRetryPolicy with one retry and backoff 1.0: the retry's timeout grows to 20000
     * + 20000 × 1.0 = 40000 ms. shortRetryPolicy likewise gives 10 s, then 20 s.
     */
    private final RetryPolicy longRetryPolicy = new DefaultRetryPolicy(20000, 1, 1.0f);
    private final RetryPolicy shortRetryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);


    /**
     * Private, so the eagerly created INSTANCE is the only object and every listener shares its
     * state.
     */
    private AccelerateManager() {

    }

    public static AccelerateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps a request failure to a user-facing message
     */
    String getErrorMessage(Exception e) {
        // Compares exact classes, so a subclass of a listed type falls through to the generic
        // message with e.toString() appended. JSONException is matched too, so parse failures
        // caught in the listeners get the same text as Volley's ParseError.
        if (e.getClass() == NoConnectionError.class) {
            return "无法建立连接";
        }
        if (e.getClass() == TimeoutError.class) {
            return "请求超时";
        }
        if (e.getClass() == NetworkError.class) {
            return "网络错误";
        }
        if (e.getClass() == ParseError.class || e.getClass() == JSONException.class) {
            return "解析响应数据错误";
        }
        if (e.getClass() == ServerError.class) {
            return "服务器错误";
        }
        if (e.getClass() == AuthFailureError.class) {
            return "认证失败";
        }
        return "未知错误，" + e.toString();
    }

    /**
     * Dispatch result to the task listener
     */
    final void dispatchResult(int errorCode, String msg, RequestType type, Object result) {
        // Results are silently dropped while no TaskListener is set.
        if (callback == null) {
            // nothing to do
            return;
        }

        // Each case casts result to the class its callers pass. A mismatched object throws
        // ClassCastException, while null always passes. PORTAL never forwards a payload.
        switch (type) {
        case PORTAL:
            callback.onResult(errorCode, msg, (Object) null);
            break;
        case GET_BANDWIDTH_INFO:
            callback.onResult(errorCode, msg, (AccelerationStatus) result);
            break;
        case UPGRADE: {
            // User type 1 completes the upgrade through onResult; every other type reports the
            // same result through onProgress.
            int userType = UserSessionManager.getInstance().getUserType(userInfo);
            if (userType == 1) {
                callback.onResult(errorCode, msg, (BandwidthResult) result);
            } else {
                callback.onProgress(errorCode, msg, (BandwidthResult) result);
            }
            break;
        }
        // RECOVER results always go to onCancel, whatever the errno.
        case RECOVER:
            callback.onCancel(errorCode, msg, (BandwidthResult) result);
            break;
        case GET_TRY_INFO:
            callback.onResult(errorCode, msg, (SpeedInfo) result);
            break;

        case KEEP_ALIVE:
            callback.onResult(errorCode, msg, (StringHolder) result);
            break;

        default:
            break;
        }
    }

    /**
     * True for every access type except 1. The keep-alive callback uses it to choose between
     * reconnecting with upgrade() and disconnecting.
     */
    boolean isNotVipType(int accessType) {
        return accessType != 1;
    }

    

    

    /**
     * Stores the dial account from the last successful bandwidth response, which getDialAccount()
     * then returns for later URL builds.
     */
    final void saveDialAccount(String acc) {
        SharedPreferences.Editor editor = ApplicationSwjsq.getInstance().getPrefs("preference_name_dial_account").edit();
        editor.putString("dial_account", acc);
        editor.commit();
    }

    /**
     * Returns an empty string until saveDialAccount() has run, which leaves dial_account empty in
     * request URLs.
     */
    private String getDialAccount() {
        return ApplicationSwjsq.getInstance().getPrefs("preference_name_dial_account").getString("dial_account", "");
    }
    
    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Produces android-<OS release>-swjsq-<clientVersion>, sent as client_type on every service
     * request.
     */
    private String getClientType() {
        StringBuilder clientType = new StringBuilder();
        clientType.append("android")
                .append("-")
                .append(getOsVersion())
                .append("-")
                .append("swjsq")
                .append("-")
                .append(clientVersion);

        return clientType.toString();
    }

    /**
     * Without a context nothing is registered and networkReceiver stays null. An existing receiver
     * object is reused.
     */
    private void registerNetworkReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (networkReceiver == null) {
                networkReceiver = new ConnectivityReceiver(this);
            }
            
            context.registerReceiver(this.networkReceiver, filter);
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // End of Local Functions
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Public functions
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void setStatusListener(AccelerationCallback listener) {
        this.statusListener = listener;
    }
    
    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    /**
     * 升级/切换到超速通道
     */
    public void upgrade(String reason) {
        // Fires onUpgradeStart before anything is sent, then queues /v2/upgrade. The logged copy
        // of the URL hides the session id.
        if (statusListener != null)
            statusListener.onUpgradeStart(reason);

        // Read once here and handed to UpgradeResponseListener, so the response is handled for the
        // type the request was sent with, even if the user changes before it returns.
        final int accessType = UserSessionManager.getInstance().getUserType(userInfo);
        
        StringBuilder urlBuilder = new StringBuilder();
        // BASE_URL holds only the scheme until a portal query succeeds, so this URL names a host
        // only after PortalQueryCallback has run.
        urlBuilder.append(BASE_URL)
                .append("/v2/upgrade")
                .append("?peerid=").append(peerId)
                .append("&userid=").append(String.valueOf(userInfo.getUserId()))
                .append("&sessionid=").append(userInfo.getSessionId())
                .append("&user_type=").append(accessType)
                .append("&client_type=").append(getClientType())
                .append("&client_version=").append(clientVersion)
                .append("&dial_account=").append(getDialAccount());
        String url = urlBuilder.toString();
        Utils.logDebugWithTag(TAG, "upgrade url=" + url.replace("&sessionid=" + userInfo.getSessionId(), "&sessionid=***"));

        JSONObject request = null;
        Response.Listener<JSONObject> callback = new UpgradeResponseListener(this, accessType);
        Response.ErrorListener error = new UpgradeErrorListener(this);
        JsonObjectRequest upgradeRequest = new BandwidthJsonRequest(this, url, request, callback, error);
        upgradeRequest.setTag(new String("----Volley:upgrade request added to queue!"));
        upgradeRequest.setRetryPolicy(longRetryPolicy);
        // Caching is off for every request in this class, so each call reaches the server.
        upgradeRequest.setShouldCache(false);
        requestQueue.add(upgradeRequest);
    }

    public void setCanUpgrade(boolean canUpgrade) {
        this.canUpgrade = canUpgrade;
    }
    
    /**
     * Initialize AccelerateManager
     */
    public void init() {
        // Order matters: context and requestQueue must be set before any request method runs, and
        // registerNetworkReceiver() needs the context.
        context = ApplicationSwjsq.getInstance().getApplicationContext();
        requestQueue = ApplicationSwjsq.getInstance().getRequestQueue();
        serverUrl = context.getResources().getString(R.string.portal_url);
        logUrl = context.getResources().getString(R.string.report_log_url);
        
        registerNetworkReceiver();
        
        //client infos
        clientVersion = ApplicationSwjsq.getInstance().getVersionString();
        peerId = ApplicationSwjsq.getInstance().getPeerId();
        
        // Add self to UserChangeListener
        UserSessionManager.getInstance().addUserChangeListener(this);
    }

    @Override
    public void onUserChanged(MemberInfo user) {
        Utils.logDebugWithTag(TAG, "---userInfo updated!");
        if (user != null) {
            
            this.userInfo = user;
        } else {
            userInfo.reset();
        }
    }
    
    /**
     * Joins with " [=] " only when text is already pending, then flushes at once. Because
     * flushLog() empties pendingLog, each call sends a request carrying just this entry.
     */
    public void appendLog(String log) {
        pendingLog += ((pendingLog.isEmpty() ? "" : " [=] ") + log);
        flushLog();
    }
    
    /**
     * Turning acceleration off always calls KeepAliveServiceClient.invoke(7) before storing the
     * flag, even if it was already off. Turning it on only stores the flag.
     */
    public void setAccelerating(boolean accelerating) {
        if (!accelerating) {
            KeepAliveServiceClient.getInstance().invoke(7);
        }
        this.accelerating = accelerating;
    }
    
    /**
     * Send infos to log service
     */
    protected void sendLog(String content) {
        // Builds a JSON body from the current user id, peer id, version and device data. Because
        // the body is non-null, Volley sends it to logUrl as a POST.
        String url = logUrl;
        JSONObject jsonRequest = new JSONObject();

        long userId = userInfo.getUserId();
        String peerId = ApplicationSwjsq.getInstance().getPeerId();
        String version = ApplicationSwjsq.getInstance().getVersionString();

        String parseContent = content;
        // Braces and brackets in the content become parentheses, e.g. "a{b[1]}" is sent as
        // "a(b(1))".
        parseContent = parseContent.replace("{", "(");
        parseContent = parseContent.replace("}", ")");
        parseContent = parseContent.replace("[", "(");
        parseContent = parseContent.replace("]", ")");
        
        Utils.logDebug(" sendLog content" + parseContent);
        
        try {
            jsonRequest.put("id", "eGxnc19wY19jbGllbnQAFAAB");
            jsonRequest.put("type", "smart");
            jsonRequest.put("userid", userId);
            jsonRequest.put("version", version);
            jsonRequest.put("peerid", peerId);
            jsonRequest.put("os", Build.MODEL + " Android " + ApplicationSwjsq.getInstance().getSystemVersion());
            jsonRequest.put("cpu", "unknown");
            jsonRequest.put("memory", "unknown");
            jsonRequest.put("network", ApplicationSwjsq.getInstance().getNetworkState());
            jsonRequest.put("device", Build.MODEL);
            jsonRequest.put("category", "log");
            jsonRequest.put("contact", "unknown");
            jsonRequest.put("content", parseContent);
        } catch (JSONException e) {
            // A put failure is only logged; the request is still sent with whatever fields were
            // already set.
            Utils.logInfoWithTag(TAG, "report requestData json fail, " + e.toString());
        }

        Utils.logDebugWithTag(TAG, jsonRequest.toString());

        JsonObjectRequest reportLogRequest = new JsonObjectRequest(url, jsonRequest, new ReportLogCallback(this), new ReportLogErrorListener(this));
        reportLogRequest.setTag(this);
        reportLogRequest.setRetryPolicy(longRetryPolicy);
        reportLogRequest.setShouldCache(false);
        requestQueue.add(reportLogRequest);
    }
    
    /**
     * Disconnecting notifies onUpgradeChanged(true) and then clears acceleration through
     * setAccelerating(false). Connecting notifies onConnectionChanged(true) and leaves
     * acceleration untouched.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            if (statusListener != null) {
                statusListener.onUpgradeChanged(true);
            }
        } else if (statusListener != null) {
            statusListener.onConnectionChanged(true);
        }
        
        if (!connected) {
            setAccelerating(false);
        }
    }
    
    public boolean getCanUpgrade() {
        return this.canUpgrade;
    }
    
    /**
     * Keep Alive service
     */
    public void keepAlive(boolean reportClientType) {

        // Uses the same query parameters as upgrade(). reportClientType tells KeepAliveCallback
        // whether to read client_type from a successful response, and accessType is captured now
        // for its error handling. With no body, Volley sends a GET.
        final int accessType = UserSessionManager.getInstance().getUserType(userInfo);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL)
                .append("/v2/keepalive")
                .append("?peerid=").append(peerId)
                .append("&userid=").append(String.valueOf(userInfo.getUserId()))
                .append("&sessionid=").append(userInfo.getSessionId())
                .append("&user_type=").append(accessType)
                .append("&client_type=").append(getClientType())
                .append("&client_version=").append(clientVersion)
                .append("&dial_account=").append(getDialAccount());
        String url = urlBuilder.toString();
        Utils.logDebugWithTag(TAG, "keepAlive url=" + url.replace("&sessionid=" + userInfo.getSessionId(), "&sessionid=***"));
        
        Response.Listener<JSONObject> callback = new KeepAliveCallback(this, reportClientType, accessType);
        Response.ErrorListener error = new KeepAliveErrorListener(this);
        JsonObjectRequest keepAliveRequest = new JsonObjectRequest(url, null, callback, error);
        keepAliveRequest.setTag(this);
        keepAliveRequest.setRetryPolicy(longRetryPolicy);
        keepAliveRequest.setShouldCache(false);
        requestQueue.add(keepAliveRequest);
    }

    public boolean isAccelerating() {
        return accelerating;
    }

    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Attempts left for queryPortal(); each failed portal response or transport error decrements
     * it. Starting at 3: fail→2, fail→1, fail→0, and the next queryPortal() reports -1 instead of
     * sending.
     */
    int portalRetryCount = 3;
    /**
     * query portal
     */
    public void resetAndQueryPortal() {
        // Restores the full three attempts before querying, so a new round is not cut short by an
        // earlier exhausted one.
        this.portalRetryCount = 3;
        queryPortal();
    }

    /**
     * True only after a portal response with errno 0; every portal failure sets it false.
     * queryTryInfo() requires it.
     */
    protected boolean portalReady;
    void queryPortal() {
        // At zero, reports errno -1 with an empty message to the TaskListener and sends nothing.
        if (portalRetryCount == 0) {
            dispatchResult(-1, "", RequestType.PORTAL, null);
            return;
        }
        // Cleared by whichever portal listener runs.
        portalQuerying = true;
        
        StringBuilder urlBuilder = new StringBuilder();
        // Uses serverUrl, not BASE_URL, because BASE_URL is learned from this request's response.
        urlBuilder.append(serverUrl)
                .append("/v2/queryportal");
        String url = urlBuilder.toString();
        Utils.logDebugWithTag(TAG, "queryPortal url=" + url);
        
        final JSONObject params = null;
        final Response.Listener<JSONObject> callback = new PortalQueryCallback(this);
        final Response.ErrorListener listener = new PortalQueryErrorListener(this);
        final JsonObjectRequest portalRequest = new JsonObjectRequest(url, params, callback, listener);
        portalRequest.setTag(this);
        portalRequest.setRetryPolicy(shortRetryPolicy);
        portalRequest.setShouldCache(false);
        requestQueue.add(portalRequest);
    }

    long speedUpStartTime = -1;
    /**
     * Retry counters for the bandwidth, keep-alive and try-info listeners. A listener increments
     * one when it absorbs a failure or schedules a delayed retry, and resets it to 0 once a result
     * is reported.
     */
    int bandwidthRetryCount = 0;
    int upgradeRetryCount = 0;
    int keepAliveFailCount = 0;
    int tryInfoRetryCount = 0;
    
    /**
     * 请求服务器获取加速状态:
     */
    public void queryBandwidth() {
        // Sends when the portal has succeeded or portal attempts remain; in the second case the
        // URL uses whatever BASE_URL holds at that moment. Only when the attempts are spent
        // without success does it fail locally with errno -100, clear canUpgrade and pass null to
        // the status listener.
        if (portalReady || portalRetryCount != 0) {
            // Set before sending; BandwidthInfoCallback clears it after reporting.
            bandwidthQuerying = true;
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(BASE_URL)
                    .append("/v2/bandwidth")
                    .append("?peerid=").append(peerId)
                    .append("&client_type=").append(getClientType())
                    .append("&client_version=").append(clientVersion)
                    .append("&userid=").append(String.valueOf(userInfo.getUserId()));
            String url = urlBuilder.toString();
            Utils.logDebugWithTag(TAG, "getBandwidthInfo url=" + url);

            final JSONObject requestData = null;
            final Response.Listener<JSONObject> callback = new BandwidthInfoCallback(this);
            final Response.ErrorListener listener = new BandwidthInfoErrorListener(this);
            JsonObjectRequest bandwidthRequest = new JsonObjectRequest(url, requestData, callback, listener);
            bandwidthRequest.setTag(this);
            bandwidthRequest.setRetryPolicy(longRetryPolicy);
            bandwidthRequest.setShouldCache(false);
            requestQueue.add(bandwidthRequest);
        } else {
            setCanUpgrade(false);
            dispatchResult(-100, "连接服务器失败,请检查网络并重启应用", RequestType.GET_BANDWIDTH_INFO, null);
            if (statusListener != null) {
                statusListener.onBandwidthInfo(null);
            }
        }
    }

    /**
     * Fires onRecoverStart before the request is queued. It then sends /v2/recover with the same
     * parameter set as upgrade().
     */
    public void recover() {
        if (statusListener != null) {
            statusListener.onRecoverStart();
        }
        final int accessType = UserSessionManager.getInstance().getUserType(userInfo);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL)
                .append("/v2/recover")
                .append("?peerid=").append(peerId)
                .append("&userid=").append(String.valueOf(userInfo.getUserId()))
                .append("&sessionid=").append(userInfo.getSessionId())
                .append("&user_type=").append(accessType)
                .append("&client_type=").append(getClientType())
                .append("&client_version=").append(clientVersion)
                .append("&dial_account=").append(getDialAccount());
        String url = urlBuilder.toString();
        Utils.logDebugWithTag(TAG, "recover url=" + url.replace("&sessionid=" + userInfo.getSessionId(), "&sessionid=***"));
        
        Response.Listener<JSONObject> callback = new RecoverResponseListener(this);
        Response.ErrorListener error = new RecoverErrorListener(this);
        JsonObjectRequest recoverRequest = new JsonObjectRequest(url, null, callback, error);
        recoverRequest.setTag(this);
        recoverRequest.setRetryPolicy(longRetryPolicy);
        recoverRequest.setShouldCache(false);
        requestQueue.add(recoverRequest);
    }

    /**
     * Set by queryPortal() and cleared by both portal listeners.
     */
    boolean portalQuerying = false;

    public void queryTryInfo() {
        // Does nothing unless the portal has succeeded, with no callback either, so callers get no
        // result in that case.
        if (portalReady) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(BASE_URL)
                    .append("/v2/query_try_info")
                    .append("?peerid=").append(peerId)
                    .append("&userid=").append(String.valueOf(userInfo.getUserId()))
                    .append("&sessionid=").append(userInfo.getSessionId())
                    .append("&client_type=").append(getClientType())
                    .append("&client_version=").append(clientVersion);

            String url = urlBuilder.toString();
            Utils.logDebugWithTag(TAG, "tryquery url =" + url.replace("&sessionid=" + userInfo.getSessionId(), "&sessionid=***"));

            final JSONObject params = null;
            final Response.Listener<JSONObject> callback = new TryInfoCallback(this);
            final Response.ErrorListener listener = new TryInfoErrorListener(this);
            final JsonObjectRequest tryInfoRequest = new JsonObjectRequest(url, params, callback, listener);

            tryInfoRequest.setTag(this);
            tryInfoRequest.setRetryPolicy(longRetryPolicy);
            tryInfoRequest.setShouldCache(false);
            requestQueue.add(tryInfoRequest);
        }
    }

    /**
     * Sends even when pendingLog is empty, then clears it.
     */
    public void flushLog() {
        sendLog(pendingLog);
        pendingLog = "";
    }

    /**
     * Set by queryBandwidth() and cleared at the end of BandwidthInfoCallback. A response that
     * schedules a retry returns early and leaves it set.
     */
    boolean bandwidthQuerying = false;
    public boolean isPortalQuerying() {
        return portalQuerying;
    }
    
    public boolean isBandwidthQuerying() {
        return bandwidthQuerying;
    }
}
