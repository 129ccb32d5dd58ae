/*
 * Wraps the HTTP calls that query a line's bandwidth, raise it (upgrade), restore it (recover),
 * renew it (keepAlive) and read trial info. It also buffers diagnostic text and posts it to a
 * report URL. One eagerly created instance owns a single Volley request queue and one retry
 * policy, and onApplicationCreate must run before any request method because the queue and both
 * URLs stay unset until then. Each request method builds a GET URL from its arguments, reads errno
 * and message from the JSON reply, and calls either the success listener or the error listener;
 * network failures and JSON parse failures become a BandwidthError with code -1. Responses update
 * shared state: the alreadyUpgraded and alreadyTryed flags and mProvId/mSpId. Failures also stop
 * the keep-alive timer through KeepAliveUtil, and most replies and errors are appended to the
 * report buffer through addReportLog.
 */
package com.cyvolio.vip.swjsq;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyvolio.vip.swjsq.util.XLUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; the private constructor only builds the retry policy, and all other setup waits for
 * onApplicationCreate.
 */
public class BandwidthModel {
    private static final String TAG = BandwidthModel.class.getSimpleName();

    /**
     * Created at class load, so getInstance never returns null, but the queue inside is null until
     * onApplicationCreate.
     */
    private static BandwidthModel ourInstance = new BandwidthModel();

    /**
     * 1000 * 20 = 20 000 ms, the initial socket timeout for every request sent here.
     */
    private static final int HTTP_TIMEOUT_MS = 1000 * 20;
    /**
     * Passed as the max-retries argument of DefaultRetryPolicy, so Volley may send one further
     * attempt after the first one times out.
     */
    private static final int HTTP_NO_RETRY = 1;

    /**
     * 1000 * 60 * 5 = 300 000 ms, exposed for callers.
     */
    public static final int KEEP_ALIVE_INTERVAL = 1000 * 60 * 5;

    /**
     * 1000 * 10 = 10 000 ms, exposed for callers.
     */
    public static final int SYSTEM_TIMER_INTERVAL = 1000 * 10;

    /**
     * Values sent as the user_type query parameter; upgrade compares against TypeUserTry to start
     * trial handling, and tryRequest passes the literal 2, which equals TypeUserTry.
     */
    public static final int TypeUserNoTry = 1;
    public static final int TypeUserTry = 2;

    public static final int OPCODEQUERY = 0;
    public static final int OPCODEADD = 1;


    /**
     * Null until onApplicationCreate; every request method and sendLog call add on it, so calling
     * them earlier throws a NullPointerException.
     */
    private RequestQueue requestQueue;
    /**
     * One shared policy instance is set on every request built here.
     */
    private final RetryPolicy retryPolicy;
    /**
     * Set true only after a successful upgrade reply; cleared by recover and by the failure paths
     * of upgrade, keepAlive and related handlers.
     */
    private boolean alreadyUpgraded = false;

    public boolean isAlreadyUpgraded() {
        return alreadyUpgraded;
    }

    private boolean alreadyTryed = false;

    public boolean isAlreadyTryed() {
        return alreadyTryed;
    }

    /**
     * Clearing the flag sends command 7 to KeepAliveServiceHelper before the field is written, and
     * it does so on every false call, even when the flag was already false.
     */
    public void setAlreadyTryed(boolean alreadyTryed) {
        if (!alreadyTryed) {
            KeepAliveServiceHelper.getInstance().sendCommand(7);
        }
        this.alreadyTryed = alreadyTryed;
    }

    /**
     * Clearing the upgraded flag also clears the tried flag, so each false call here also triggers
     * command 7 through setAlreadyTryed.
     */
    public void setAlreadyUpgraded(boolean alreadyUpgraded) {
        this.alreadyUpgraded = alreadyUpgraded;
        if (!alreadyUpgraded) {
            setAlreadyTryed(false);
        }
    }

    private String apiUrl;
    private String reportLogUrl;

    public static BandwidthModel getInstance() {
        return ourInstance;
    }

    private BandwidthModel() {
        // With a backoff multiplier of 1.0, DefaultRetryPolicy grows the timeout by itself on
        // retry, so a second attempt waits 20 000 + 20 000 = 40 000 ms.
        retryPolicy = new DefaultRetryPolicy(HTTP_TIMEOUT_MS, HTTP_NO_RETRY, 1.0f);
    }
    
    /**
     * Must run once before any request method, because it creates the queue and reads the API and
     * report URLs from string resources.
     */
    public void onApplicationCreate() {
        Context context = ApplicationSwjsq.getInstance().getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
        apiUrl = context.getResources().getString(R.string.api_url);
        reportLogUrl = context.getResources().getString(R.string.report_log_url);
    }

    /**
     * Holds the downstream and upstream numbers exactly as the server's JSON longs give them, with
     * no unit conversion.
     */
    public static class Bandwidth {
        public long downstream;
        public long upstream;
    }

    /**
     * Full result of getBandwidthInfo, including the maximum bandwidth and the raw can_upgrade
     * integer.
     */
    public static class BandwidthInfo {
        public Bandwidth bandwidth;
        public Bandwidth maxBandwidth;
        public String location;
        public String locationZH;
        public String serviceProvider;
        public String serviceProviderZH;
        public String dialAccount;
        public int canUpgrade;

        /**
         * Only the value 1 counts as true; 0, 2 or any other number gives false.
         */
        public boolean canUpgrade() {
            return canUpgrade == 1;
        }
    }

    /**
     * Smaller result filled by upgrade and recover, which carry no max_bandwidth or can_upgrade
     * fields.
     */
    public static class BandwidthMiddleInfo {
        public Bandwidth bandwidth;
        public String location;
        public String locationZH;
        public String serviceProvider;
        public String serviceProviderZH;
        public String dialAccount;
    }

    /**
     * Filled by tryQuery: tryTime comes from try_duration and leftNum from number_of_try.
     */
    public static class TryQueryInfo {
        public long tryTime;
        public long leftNum;// left  times of user
        public long getTime;
    }

    /**
     * Error passed to every ErrorListener; the code stays 0 unless the (int, String) constructor
     * is used.
     */
    public static class BandwidthError extends Exception {
        /**
         * keepAlive treats only this errno as loss of the raised line; other non-zero codes there
         * still count as success.
         */
        public static final int E_BANDWIDTH_RECOVERED = 500;

        private int errorCode = 0;

        public BandwidthError() {
            super();
        }

        public BandwidthError(int errorCode, String errorMessage) {
            // Prefixes the code to the message, e.g. BandwidthError(500, "x") gives the message
            // "(500)x".
            super("(" + String.valueOf(errorCode) + ")" + errorMessage);
            this.errorCode = errorCode;
        }

        public BandwidthError(String errorMessage) {
            super(errorMessage);
        }

        public BandwidthError(String errorMessage, Throwable reason) {
            super(errorMessage, reason);
        }

        public BandwidthError(Throwable cause) {
            super(cause);
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Volley delivers responses on the main thread by default, so these callbacks run there and
     * may touch UI directly.
     */
    public interface BandwidthInfoListener {
        public void onSuccess(BandwidthInfo bandwidthInfo);
    }

    public interface UpgradeListener {
        public void onSuccess(BandwidthMiddleInfo bandwidthMiddleInfo);
    }

    public interface RecoverListener {
        public void onSuccess(BandwidthMiddleInfo bandwidthMiddleInfo);
    }

    public interface KeepAliveListener {
        public void onSuccess();
    }

    /**
     * Receives codes from the server's errno, or -1 for transport and parse failures.
     */
    public interface ErrorListener {
        public void onError(BandwidthError error);
    }

    public interface tryQueryListener {
        public void onSuccess(TryQueryInfo tryQueryInfo);
    }

    /**
     * get bandwidth info
     * @param peerId
     * @param userId
     * @param userType
     * @param bandwidthInfoListener
     * @param errorListener
     */
    public void getBandwidthInfo(String peerId, long userId, int userType, final BandwidthInfoListener bandwidthInfoListener, final ErrorListener errorListener) {
        // userid is appended only when non-zero, e.g. peerId "P", userId 0, userType 1 gives
        // apiUrl + "/v2/bandwidth?peerid=P&user_type=1".
        String api = apiUrl + "/v2/bandwidth?peerid=" + peerId + "&user_type=" + userType;
        if (userId != 0) {
            api += "&userid=" + String.valueOf(userId);
        }
        XLUtil.logDebug(TAG, "getBandwidthInfo url=" + api);

        // A null JSON body makes JsonObjectRequest issue a GET.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        addReportLog("receive bandwidth response: " + response.toString());
                        XLUtil.logDebug(TAG, "getBandwidthInfo response=" + response.toString());
                        try {
                            // getInt and getString throw JSONException when a key is missing,
                            // which lands in the catch below as code -1.
                            int errno = response.getInt("errno");
                            String msg = response.getString("message");

                            // A non-zero errno goes to the error listener with the server's own
                            // code and message, and no state is changed.
                            if (errno != 0) {
                                if (errorListener != null) {
                                    errorListener.onError(new BandwidthError(errno, msg));
                                }

                            } else {
                                BandwidthInfo bandwidthInfo = new BandwidthInfo();
                                bandwidthInfo.bandwidth = new Bandwidth();
                                bandwidthInfo.maxBandwidth = new Bandwidth();

                                // Any missing field aborts here, before the listener runs, and the
                                // partly filled object is dropped.
                                bandwidthInfo.canUpgrade = response.getInt("can_upgrade");
                                bandwidthInfo.bandwidth.downstream = response.getJSONObject("bandwidth").getLong("downstream");
                                bandwidthInfo.bandwidth.upstream = response.getJSONObject("bandwidth").getLong("upstream");
                                bandwidthInfo.maxBandwidth.downstream = response.getJSONObject("max_bandwidth").getLong("downstream");
                                bandwidthInfo.maxBandwidth.upstream = response.getJSONObject("max_bandwidth").getLong("upstream");
                                bandwidthInfo.location = response.getString("province");
                                bandwidthInfo.locationZH = response.getString("province_name");
                                bandwidthInfo.serviceProvider = response.getString("sp");
                                bandwidthInfo.serviceProviderZH = response.getString("sp_name");
                                bandwidthInfo.dialAccount = response.getString("dial_account");

                                // Province and provider ids are remembered on the singleton after
                                // every successful info, upgrade or recover reply.
                                mProvId = bandwidthInfo.location;
                                mSpId = bandwidthInfo.serviceProvider;
                                if (bandwidthInfoListener != null) {
                                    bandwidthInfoListener.onSuccess(bandwidthInfo);
                                }
                            }


                        } catch (JSONException e) {
                            // Parse failures use the raw exception message, not getErrorMessage,
                            // so the text differs from the other methods.
                            XLUtil.logError(TAG, "parse bandwidth response fail: " + e.getMessage() +
                                " response: " + response.toString(), e);

                            if (errorListener != null) {
                                errorListener.onError(new BandwidthError(-1, e.getMessage()));
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors are logged, reported and mapped to code -1 without
                        // touching the upgraded or tried flags.
                        addReportLog("receive bandwidth error: " + error.toString());
                        XLUtil.logError(TAG, "bandwidth request fail: " + error.getMessage(), error);

                        if (errorListener != null) {
                            errorListener.onError(new BandwidthError(-1, error.getMessage()));
                        }

                    }
                });

        // Tagging with this instance lets the queue cancel all of this class's requests together
        // by that tag.
        jsonRequest.setTag(this);
        jsonRequest.setRetryPolicy(retryPolicy);
        // Caching is off so each call reaches the server and never replays an old reply.
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);
    }


    /**
     * upgrade
     * @param peerid
     * @param userid
     * @param sessionid
     * @param userType
     * @param upgradeListener
     * @param errorListener
     */
    public void upgrade(String peerid, long userid, String sessionid, final int userType, final UpgradeListener upgradeListener, final ErrorListener errorListener) {

        // Without a user id and a non-empty session id, nothing is sent and no listener is called;
        // the error is only logged.
        if (userid != 0 && sessionid != null && !sessionid.isEmpty()) {
            String api = apiUrl + "/v2/upgrade?peerid=" + peerid + "&userid=" + String.valueOf(userid)
                + "&sessionid=" + sessionid + "&user_type=" + userType;
            // The session id is replaced with *** so it never appears in the debug log.
            XLUtil.logDebug(TAG, "upgrade url=" + api.replace(sessionid, "***"));

            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            addReportLog("receive upgrade response" + response.toString());
                            XLUtil.logDebug(TAG, "upgrade response=" + response.toString());

                            try {
                                int errno = response.getInt("errno");
                                String msg = response.getString("message");

                                // On a server error, the upgraded and tried flags are cleared and
                                // the timer is stopped before the error listener runs.
                                if (errno != 0) {
                                    setAlreadyUpgraded(false);
                                    KeepAliveUtil.stopKeepAliveTimer();

                                    BandwidthError bandwidthError = new BandwidthError(errno, msg);
                                    if (errorListener != null) {
                                        errorListener.onError(bandwidthError);
                                    }

                                } else {
                                    BandwidthMiddleInfo bandwidthMiddleInfo = new BandwidthMiddleInfo();
                                    bandwidthMiddleInfo.bandwidth = new Bandwidth();

                                    bandwidthMiddleInfo.bandwidth.downstream = response.getJSONObject("bandwidth").getLong("downstream");
                                    bandwidthMiddleInfo.bandwidth.upstream = response.getJSONObject("bandwidth").getLong("upstream");
                                    bandwidthMiddleInfo.location = response.getString("province");
                                    bandwidthMiddleInfo.locationZH = response.getString("province_name");
                                    bandwidthMiddleInfo.serviceProvider = response.getString("sp");
                                    bandwidthMiddleInfo.serviceProviderZH = response.getString("sp_name");
                                    bandwidthMiddleInfo.dialAccount = response.getString("dial_account");

                                    mProvId = bandwidthMiddleInfo.location;
                                    mSpId = bandwidthMiddleInfo.serviceProvider;
                                    // Flags are set before the listener is called, so the listener
                                    // already sees the upgraded state.
                                    setAlreadyUpgraded(true);
                                    if (userType == TypeUserTry) {
                                        setAlreadyTryed(true);
                                        // getTryGetTime is multiplied by 60 * 1000, treating it as
                                        // minutes; e.g. 30 gives 1 800 000 ms, passed with command
                                        // 1.
                                        long totalPeriod = LoginModel.getInstance().getTryGetTime() * 60L * 1000L;
                                        KeepAliveServiceHelper.getInstance().sendCommand(1, totalPeriod, null);

                                    }
                                    // The keep-alive timer starts after every successful upgrade,
                                    // trial or not.
                                    KeepAliveUtil.startKeepAliveTimer();
                                    if (upgradeListener != null) {
                                        upgradeListener.onSuccess(bandwidthMiddleInfo);
                                    }

                                }

                            } catch (JSONException e) {
                                // A malformed success reply is handled like a failed upgrade;
                                // getErrorMessage maps the JSONException to the parse-error text.
                                setAlreadyUpgraded(false);
                                KeepAliveUtil.stopKeepAliveTimer();
                                XLUtil.logDebug(TAG, e.toString());
                                XLUtil.logDebug(TAG, response.toString());
                                BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(e));
                                if (errorListener != null) {
                                    errorListener.onError(bandwidthError);
                                }

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            addReportLog("receive upgrade error:" + error.toString());

                            setAlreadyUpgraded(false);
                            KeepAliveUtil.stopKeepAliveTimer();
                            XLUtil.logError(TAG, error.toString(), error);
                            BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(error));
                            if (errorListener != null) {
                                errorListener.onError(bandwidthError);
                            }

                        }
                    }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        Response<JSONObject> newResponse;

                        try {
                            String jsonString = new String(response.data, "UTF-8");
                            newResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

                        } catch (UnsupportedEncodingException e) {
                            newResponse = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            newResponse = Response.error(new com.android.volley.ParseError(je));
                        }

                        return newResponse;
                    }
                };

            jsonRequest.setTag(this);
            jsonRequest.setRetryPolicy(retryPolicy);
            jsonRequest.setShouldCache(false);
            requestQueue.add(jsonRequest);

        } else {
            BandwidthError bandwidthError = new BandwidthError(-1, "未登录状态，不应该调用到这里来");
            XLUtil.logError(TAG, bandwidthError.toString(), bandwidthError);
        }
    }

    /**
     * Matches the exact runtime class with ==, so a subclass of any listed error falls to the
     * default branch unless it has its own check.
     */
    private String getErrorMessage(Exception error) {
        String message = "";
        // Network Error(included Timeout Error)
        if (error.getClass() == NoConnectionError.class) {
            message = "无法建立连接";

        } else if (error.getClass() == TimeoutError.class) {
            message = "请求超时";

        } else if (error.getClass() == NetworkError.class) {
            message = "网络错误";

        } // Parse Error
        else if (error.getClass() == ParseError.class || error.getClass() == JSONException.class) {
            message = "解析响应数据错误";

        } // Server Error(response code != 200)
        else if (error.getClass() == ServerError.class) {
            message = "服务器错误";

        } // Auth Error
        else if (error.getClass() == AuthFailureError.class) {
            message = "认证失败";

        } else {
            // Unmatched types get the generic prefix plus the exception's toString.
            message = "未知错误，" + error.toString();

        }

        return message;
    }


    /**
     * 恢复线路
     * @param peerid
     * @param userid
     * @param sessionid
     * @param userType
     * @param recoverListener
     * @param errorListener
     */
    public void recover(String peerid, long userid, String sessionid, int userType, final RecoverListener recoverListener, final ErrorListener errorListener) {

        // The upgraded flag, and with it the tried flag, is cleared before the request is even
        // sent, so the line counts as not raised whatever the reply.
        if (userid != 0 && sessionid != null && !sessionid.isEmpty()) {
            setAlreadyUpgraded(false);
            String api = apiUrl + "/v2/recover?peerid=" + peerid + "&userid=" + String.valueOf(userid)
                + "&sessionid=" + sessionid + "&user_type=" + userType;
            XLUtil.logDebug(TAG, "recover url=" + api.replace(sessionid, "***"));

            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            addReportLog("receive recover response," + response.toString());

                            XLUtil.logDebug(TAG, "recover response=" + response.toString());
                            // Every reply, success or error, clears the flag again and stops the
                            // keep-alive timer before errno is checked.
                            setAlreadyUpgraded(false);
                            KeepAliveUtil.stopKeepAliveTimer();

                            try {
                                int errno = response.getInt("errno");
                                String msg = response.getString("message");

                                if (errno != 0) {
                                    BandwidthError bandwidthError = new BandwidthError(errno, msg);
                                    if (errorListener != null) {
                                        errorListener.onError(bandwidthError);
                                    }

                                } else {
                                    BandwidthMiddleInfo bandwidthMiddleInfo = new BandwidthMiddleInfo();
                                    bandwidthMiddleInfo.bandwidth = new Bandwidth();
                                    bandwidthMiddleInfo.bandwidth.downstream = response.getJSONObject("bandwidth").getLong("downstream");
                                    bandwidthMiddleInfo.bandwidth.upstream = response.getJSONObject("bandwidth").getLong("upstream");
                                    bandwidthMiddleInfo.location = response.getString("province");
                                    bandwidthMiddleInfo.locationZH = response.getString("province_name");
                                    bandwidthMiddleInfo.serviceProvider = response.getString("sp");
                                    bandwidthMiddleInfo.serviceProviderZH = response.getString("sp_name");
                                    bandwidthMiddleInfo.dialAccount = response.getString("dial_account");

                                    mProvId = bandwidthMiddleInfo.location;
                                    mSpId = bandwidthMiddleInfo.serviceProvider;

                                    // A successful recover updates the location ids but leaves the
                                    // upgraded flag false.
                                    if (recoverListener != null) {
                                        recoverListener.onSuccess(bandwidthMiddleInfo);
                                    }

                                }

                            } catch (JSONException e) {
                                XLUtil.logDebug(TAG, "recover fail: " + e.toString(), e);
                                BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(e));
                                if (errorListener != null) {
                                    errorListener.onError(bandwidthError);
                                }

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            addReportLog("receive recover error, " + error.toString());

                            setAlreadyUpgraded(false);
                            KeepAliveUtil.stopKeepAliveTimer();
                            XLUtil.logError(TAG, error.toString(), error);
                            BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(error));
                            if (errorListener != null) {
                                errorListener.onError(bandwidthError);
                            }

                        }
                    });

            jsonRequest.setTag(this);
            jsonRequest.setRetryPolicy(retryPolicy);
            jsonRequest.setShouldCache(false);
            requestQueue.add(jsonRequest);

        } else {
            BandwidthError bandwidthError = new BandwidthError(-1, "未登录状态，不应该调用到这里来");
            XLUtil.logError(TAG, bandwidthError.toString(), bandwidthError);
        }
    }


    /**
     *   目前只是单纯的 续时间，（前提是已经开通）
     * @param peerid
     * @param userid
     * @param sessionid
     * @param userType
     * @param keepAliveListener
     * @param errorListener
     */
    public void keepAlive(String peerid, long userid, String sessionid, int userType, final KeepAliveListener keepAliveListener, final ErrorListener errorListener) {

        if (userid != 0 && sessionid != null && !sessionid.isEmpty()) {
            // Uses the same endpoint and parameters as upgrade, but only renews; on success no
            // flags, ids or timers change.
            String api = apiUrl + "/v2/upgrade?peerid=" + peerid + "&userid=" + String.valueOf(userid)
                + "&sessionid=" + sessionid + "&user_type=" + userType;
            XLUtil.logDebug(TAG, "keepAlive url=" + api.replace(sessionid, "***"));

            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            XLUtil.logDebug(TAG, "keepAlive response=" + response.toString());

                            try {
                                int errno = response.getInt("errno");
                                String msg = response.getString("message");
                                // Only non-zero replies go to the report log; a plain success is
                                // logged at debug level only.
                                if (errno != 0) {
                                    addReportLog("keepalive error, " + response.toString());
                                }

                                // Only errno 500 drops the raised state; e.g. errno 3 is reported
                                // above but still ends in keepAliveListener.onSuccess.
                                if (errno == BandwidthError.E_BANDWIDTH_RECOVERED) {
                                    setAlreadyUpgraded(false);
                                    KeepAliveUtil.stopKeepAliveTimer();
                                    BandwidthError bandwidthError = new BandwidthError(errno, msg);

                                    if (errorListener != null) {
                                        errorListener.onError(bandwidthError);
                                    }

                                } else {
                                    if (keepAliveListener != null) {
                                        keepAliveListener.onSuccess();
                                    }
                                }

                            } catch (JSONException e) {
                                // A malformed reply is treated as losing the raised line, clearing
                                // both flags and stopping the timer.
                                XLUtil.logDebug(TAG, "keep alive fail: " + e.toString(), e);
                                setAlreadyUpgraded(false);
                                KeepAliveUtil.stopKeepAliveTimer();

                                BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(e));

                                if (errorListener != null) {
                                    errorListener.onError(bandwidthError);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            addReportLog("receive keepalive error, " + error.toString());
                            // Any transport failure, including a single timeout after the retry,
                            // clears the raised state.
                            setAlreadyUpgraded(false);
                            KeepAliveUtil.stopKeepAliveTimer();
                            XLUtil.logError(TAG, error.toString(), error);
                            BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(error));

                            if (errorListener != null) {
                                errorListener.onError(bandwidthError);
                            }

                        }
                    });

            jsonRequest.setTag(this);
            jsonRequest.setRetryPolicy(retryPolicy);
            jsonRequest.setShouldCache(false);
            requestQueue.add(jsonRequest);

        } else {
            BandwidthError bandwidthError = new BandwidthError(-1, "未登录状态，不应该调用到这里来");
            XLUtil.logError(TAG, bandwidthError.toString(), bandwidthError);
        }

    }


    /**
     * Returns -1 with no callback when no user is logged in, else 0 after handing off to upgrade
     * with user type 2; upgrade can still skip the call silently if the id is 0 or the session is
     * empty.
     */
    public int tryRequest(UpgradeListener upgradeListener, ErrorListener errorListener) {
        int ret = -1;
        UserInfo userInfo = LoginModel.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            upgrade(ApplicationSwjsq.getInstance().getPeerId(), userInfo.getUserId(), userInfo.getSessionId(), 2, upgradeListener, errorListener); //for try is 2
            ret = 0;
        }
        return ret;
    }



    public void tryQuery(String peerid, long userid, String sessionid, final tryQueryListener tryQueryListener, final ErrorListener errorListener) {

        if (userid != 0 && sessionid != null && !sessionid.isEmpty()) {
            // Unlike the other calls, no user_type parameter is sent.
            String api = apiUrl + "/v2/query_try_info?peerid=" + peerid + "&userid=" + String.valueOf(userid)
                    + "&sessionid=" + sessionid;
            XLUtil.logDebug(TAG, "tryquery url =" + api.replace(sessionid, "***"));

            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                XLUtil.logDebug(TAG, "tryquery response =" + response.toString());
                                int errno = response.getInt("errno");
                                String msg = response.getString("message");

                                // A server error is passed on without touching the tried flag or
                                // the timer.
                                if (errno != 0) {
                                    addReportLog("tryQuery error, " + response.toString());
                                    BandwidthError bandwidthError = new BandwidthError(errno, msg);

                                    if (errorListener != null) {
                                        errorListener.onError(bandwidthError);
                                    }

                                } else {
                                    TryQueryInfo tryQueryInfo = new TryQueryInfo();
                                    // Both fields are read as longs; a missing key aborts before
                                    // the listener is called.
                                    tryQueryInfo.tryTime = response.getLong("try_duration");
                                    tryQueryInfo.leftNum = response.getLong("number_of_try");
                                    if (tryQueryListener != null) {
                                        tryQueryListener.onSuccess(tryQueryInfo);
                                    }
                                }
                            } catch (JSONException e) {
                                XLUtil.logDebug(TAG, "tryQuery fail: " + e.toString(), e);
                                // Parse and transport failures here clear the tried flag, which
                                // sends command 7, and stop the keep-alive timer.
                                setAlreadyTryed(false);
                                KeepAliveUtil.stopKeepAliveTimer();

                                BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(e));

                                if (errorListener != null) {
                                    errorListener.onError(bandwidthError);
                                }

                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            addReportLog("receive tryQuery error, " + error.toString());
                            setAlreadyTryed(false);
                            KeepAliveUtil.stopKeepAliveTimer();
                            XLUtil.logError(TAG, error.toString(), error);
                            BandwidthError bandwidthError = new BandwidthError(-1, getErrorMessage(error));

                            if (errorListener != null) {
                                errorListener.onError(bandwidthError);
                            }

                        }
                    });

            jsonRequest.setTag(this);
            jsonRequest.setRetryPolicy(retryPolicy);
            jsonRequest.setShouldCache(false);
            requestQueue.add(jsonRequest);

        } else {
            BandwidthError bandwidthError = new BandwidthError(-1, "未登录状态，不应该调用到这里来");
            XLUtil.logError(TAG, bandwidthError.toString(), bandwidthError);
        }

    }




    /////////////////////////////report log
    private String reportLogContent = "";
    /**
     * Public, written by the success paths of getBandwidthInfo, upgrade and recover; empty until
     * the first such reply.
     */
    public String mProvId = "";
    public String mSpId = "";

    /**
     * Joins entries with " [=] " and uses no separator before the first, e.g. "a" then "b" gives
     * "a [=] b"; a flush is forced once the buffer reaches 10 240 characters.
     */
    public void addReportLog(String logText) {
        String dot = " [=] ";
        if (reportLogContent.isEmpty()) {
            dot = "";
        }

        reportLogContent += dot + logText;

        if (reportLogContent.length() >= 1024 * 10) {
            flushReportLog();
        }
    }

    public void flushReportLog() {
        // A buffer under 20 characters is kept for later; otherwise it is sent and cleared at
        // once, whether or not the post later succeeds.
        if (reportLogContent.length() >= 20) {
            sendLog(reportLogContent);
            reportLogContent = "";
        }
    }

//  report log
    protected void sendLog(String reportContent) {
        // Builds one JSON report around the given text and posts it through the shared queue; the
        // outcome is only logged.
        String url = reportLogUrl;
        JSONObject reportJsonObj = new JSONObject();
        long uid = 0;
        // The user id stays 0 when no one is logged in.
        if (LoginModel.getInstance().alreadyLoggedIn()) {
            UserInfo user = LoginModel.getInstance().getCurrentUserInfo();
            uid = user.getUserId();
        }
        String peerid = ApplicationSwjsq.getInstance().getPeerId();
        String versionstr = ApplicationSwjsq.getInstance().getVersionString();
        // Braces and brackets become parentheses, one character for one, e.g. "{a:[1]}" gives
        // "(a:(1))", so the length is unchanged.
        String content = reportContent.replace("{", "(");
        content = content.replace("}", ")");
        content = content.replace("[", "(");
        content = content.replace("]", ")");
        XLUtil.logDebug(" sendLog content" + content);
        try{
            reportJsonObj.put("id", "eGxnc19wY19jbGllbnQAFAAB");
            reportJsonObj.put("type", "smart");
            reportJsonObj.put("userid", uid);
            reportJsonObj.put("version", versionstr);
            reportJsonObj.put("peerid", peerid);
            reportJsonObj.put("os", Build.MODEL + " Android " + ApplicationSwjsq.getInstance().getOsVersionString());
            reportJsonObj.put("cpu", "unknown");
            reportJsonObj.put("memory", "unknown");
            reportJsonObj.put("network", ApplicationSwjsq.getInstance().getNetworkStatusString());
            reportJsonObj.put("device", Build.MODEL);
            reportJsonObj.put("category", "log");
            reportJsonObj.put("contact", "unknown");
            // Because the length is unchanged, this check equals the length of content: texts
            // under 500 characters go in content, longer ones go in x_content with a fixed
            // placeholder in content.
            if (reportContent.length() < 500) {
                reportJsonObj.put("content", content);
            }
            else {
                reportJsonObj.put("content", "log in detail");
                reportJsonObj.put("x_content", content);
            }
        } catch(JSONException e){
            // A failed put is only logged; the request is still sent with whatever fields were
            // already set.
            XLUtil.logError(TAG, "report requestData json fail, " + e.toString());
        }

        XLUtil.logDebug(TAG, reportJsonObj.toString());

        // A non-null body makes JsonObjectRequest send a POST.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, reportJsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int errno = response.getInt("errno");
                            // This reply carries its text under "msg", not "message" as the
                            // bandwidth endpoints do.
                            String msg = response.getString("msg");
                            if (errno != 0) {
                                XLUtil.logError(TAG, "report log fail, " + errno + " " + msg);
                            } else {
                                XLUtil.logDebug(TAG, "report log success");
                            }
                        } catch (JSONException e) {
                            // ignore

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed report is not retried beyond the policy and is not put back
                        // into the buffer.
                        XLUtil.logError(TAG, "report log fail, " + error.toString());
                    }
                });

        jsonRequest.setTag(this);
        jsonRequest.setRetryPolicy(retryPolicy);
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);


    }

}
