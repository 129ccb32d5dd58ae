/*
 * Keeps one process-wide account session helper that turns each public request into a task object,
 * runs it on the thread that called Init, and passes results on to registered listeners. Public
 * request methods build a task, then commitTask runs it at once on a looper thread or posts it
 * through the handler created in Init. When a task reports back through notifyListener, the result
 * is posted again, so global listeners are called on that same handler thread. A repeating
 * AlarmManager broadcast, filtered by business type, drives a shared keep-alive task, and requests
 * from other apps are stored by app key until answered by starting an activity. Init must run
 * first on a looper thread, because the handler, context, receiver and alarm intent it sets up are
 * used by the rest.
 */
package com.cyvolio.common.member;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.common.encrypt.MD5;
import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.BaseHttpClient;
import com.cyvolio.common.member.a.a;
import com.cyvolio.common.member.b.b;
import com.cyvolio.common.member.b.c;
import com.cyvolio.common.member.b.d;
import com.cyvolio.common.member.b.e;
import com.cyvolio.common.member.b.f;
import com.cyvolio.common.member.b.g;
import com.cyvolio.common.member.b.h;
import com.cyvolio.common.member.b.i;
import com.cyvolio.common.member.b.j;
import com.cyvolio.common.member.b.k;
import com.cyvolio.common.member.b.l;
import com.cyvolio.common.member.b.m;
import com.cyvolio.common.member.b.n;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class XLUserUtil {
   /**
    * Created eagerly when the class loads, and the private constructor makes it the only instance,
    * so all callers share the listeners, current user and pending app requests below.
    */
   private static final XLUserUtil s_instance = new XLUserUtil();
   public static final int LOGIN_REQUEST = 1;
   public static final int LOGIN_SESSIONID_REQUEST = 2;
   public static final int LOGINOUT_REQUEST = 3;
   public static final int KEEPLIVE_REQUEST = 4;
   public static final int VERIFYCODE_REQUEST = 5;
   public static final int GETUSERINFO_REQUEST = 6;
   public static final int PORTAL_REQUEST = 7;
   public static final int PINGLIVE_REQUEST = 8;
   public static final int HSPEED_REQUEST = 9;
   public static final int LIXIAN_REQUEST = 10;
   public static final int TOKEN_LOGIN_REQUEST = 11;
   /**
    * Handler message codes, kept apart from the request codes above: 10 runs a task, 11 passes a
    * result to the global listeners.
    */
   private final int COMMITTASK_MSG = 10;
   private final int NOTIGLOBALLISTENER_MSG = 11;
   /**
    * Keep-alive period in milliseconds, 300000 (five minutes) by default, which setKeepAlive only
    * replaces with a positive value.
    */
   private int ikeepAlivePeriod = 300000;
   private final String KEEP_LIVE_ACTION = "com.cyvolio.downloadprovider.vip.keepLiveTimerAlarm";
   /**
    * Pending requests from other apps keyed by app key, read and written only inside synchronized
    * methods.
    */
   private Map<String, XLAppReq> appIdToAction = new HashMap<String, XLAppReq>();
   private String verifyCodeUrl = "http://verify-image.example/image?t=%s";
   /**
    * Global listeners, guarded by this object's lock in attach, detach and the notify loop.
    */
   private List<XLOnUserListener> listListener = new LinkedList<XLOnUserListener>();
   private XLUserInfo userCurUser = new XLUserInfo();
   /**
    * One shared keep-alive task reused on every alarm, unlike activateUser, which builds a fresh
    * task.
    */
   private h taskKeepAlive = new h(this);
   private a mHttpProxy = a.b();
   private PendingIntent pendingKeepLiveIntent = null;
   private Handler handler = null;
   private boolean isInit = false;
   private boolean isUninit = false;
   private BaseHttpClient m_httpclient = null;
   private Context mContext = null;
   private String sClientVersion = "1.0.0";
   private String sPeerid = "ABCDEFGHIJK";
   private int iBusinessType = 0;
   private String m_version = "1.1.0.175149";
   /**
    * The action check uses the same business-type suffix built in Init, so a broadcast carrying
    * another suffix, e.g. 2 when this instance uses 3, is ignored.
    */
   private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
      public final void onReceive(Context context, Intent intent) {
         if(intent.getAction().equals("com.cyvolio.downloadprovider.vip.keepLiveTimerAlarm" + String.valueOf(XLUserUtil.this.iBusinessType))) {
            // Runs the shared task with argument 0, whereas activateUser passes 1 to its own task.
            XLUserUtil.this.taskKeepAlive.a(0);
            XLUserUtil.this.taskKeepAlive.a();
            XLLog.i("UserUtil", "guang bo");
         }

      }
   };

   private XLUserUtil() {
   }

   public static XLUserUtil getInstance() {
      return s_instance;
   }

   /**
    * Needs a Looper on the calling thread because the no-argument Handler binds to it, and every
    * posted task and listener callback later runs there. Returns false without changes if already
    * initialized or called off a looper thread.
    */
   public boolean Init(Context mContext, int iBusinessType, String sClientVersion, String sPeerid) {
      boolean result = false;
      if(!this.isInit && Looper.myLooper() != null) {
         XLLog.i("UserUtil", "init");
         this.isInit = true;
         this.iBusinessType = iBusinessType;
         this.sClientVersion = sClientVersion;
         this.sPeerid = sPeerid;
         this.mContext = mContext;
         this.handler = new Handler() {
            public final void handleMessage(Message message) {
               XLUserUtil.this.handleMessage(message);
            }
         };
         this.mHttpProxy.a(mContext, iBusinessType, sClientVersion);
         IntentFilter filter = new IntentFilter();
         // Appending the business type gives each type its own action, e.g. type 3 yields the base
         // action followed by "3"; the pending intent and the receiver must both use this same
         // string.
         String action = "com.cyvolio.downloadprovider.vip.keepLiveTimerAlarm" + String.valueOf(iBusinessType);
         Intent intent = new Intent(action);
         // Created once here and later handed to AlarmManager by setKeepAlive and cancelled in
         // Uninit, so setKeepAlive needs Init first.
         this.pendingKeepLiveIntent = PendingIntent.getBroadcast(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         XLLog.i("TEST", "Init threadid = " + Thread.currentThread().getId() + " pendingKeepLiveIntent:" + this.pendingKeepLiveIntent.toString());
         filter.addAction(action);
         filter.setPriority(Integer.MAX_VALUE);
         this.mContext.registerReceiver(this.timerReceiver, filter);
         result = true;
      }

      return result;
   }

   /**
    * Tears down what Init set up (proxy, receiver, pending intent, alarm) and runs only once;
    * later calls return false.
    */
   public boolean Uninit() {
      boolean result = false;
      if(!this.isUninit) {
         XLLog.i("UserUtil", "uinit");
         this.isUninit = true;
         this.mHttpProxy.a();
         this.mContext.unregisterReceiver(this.timerReceiver);
         this.pendingKeepLiveIntent.cancel();
         // Passing result, still false here, takes the cancel branch of setKeepAlive, which
         // ignores the period.
         this.setKeepAlive(result, 0);
         result = true;
      }

      return result;
   }

   public boolean X3rdInitLoginEnv(Context context, int businessType, String clientVersion, String peerId) {
      return this.Init(context, businessType, clientVersion, peerId);
   }

   /**
    * Returns the app key of a request sent by another app, or null when the intent lacks the
    * expected flag, key or action. A key that is already pending keeps its first stored request;
    * the new extras are dropped and the same key is returned.
    */
   public String X3rdAcceptFromRemoteApplication(Intent intent) {
      String appId = null;
      if(intent != null) {
         Bundle extras = intent.getExtras();
         if(extras != null) {
            String flag = extras.getString("xlk_flag");
            if(!TextUtils.isEmpty(flag)) {
               if(flag.compareTo("xlk_req_from_remote_app") == 0) {
                  String action = extras.getString("xlk_action");
                  String appKey = extras.getString("xlk_appid");
                  if(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(action)) {
                     if(this.find3RDAppReq(appKey)) {
                        appId = appKey;
                     } else {
                        XLAppReq req = new XLAppReq();
                        req.app_key = appKey;
                        req.app_action = action;
                        req.app_redirect = extras.getString("xlk_redirect");
                        req.app_name = extras.getString("xlk_appname");
                        req.app_ver = extras.getString("xlk_appver");
                        req.app_cookie = extras.getInt("xlk_cookie");
                        req.app_state = extras.getString("xlk_state");
                        this.add3RDAppReq(appKey, req);
                        appId = req.app_key;
                     }
                  }
               }
            }
         }
      }

      return appId;
   }

   /**
    * Like the other request methods, fills a new task, sets the listener last and returns what
    * commitTask returns.
    */
   public int X3rdGetOAuthList(XLOnUserListener listener, String appId, Object userData) {
      f task = new f(this);
      task.b();
      task.a(userData);
      task.a(appId);
      task.a(listener);
      return this.commitTask(task);
   }

   public int X3rdUserOAuth(XLOnUserListener listener, String appId, List<Integer> scopes, Object userData) {
      g task = new g(this);
      task.b();
      task.a(appId);
      task.a(scopes);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   /**
    * Returns 0 on success, 4101 when no request is stored for appId, or 4099 when no activity
    * handles the stored action. The request is removed after any start attempt, so a second call
    * with the same key gets 4101.
    */
   public int X3rdRespToRemoteApplication(String appId) {
      int errorCode = 0;
      XLAppReq req = this.X3rdGetAppReq(appId);
      if(req == null) {
         errorCode = 4101;
      } else {
         int appError = req.app_error;
         Bundle bundle = new Bundle();
         bundle.putInt("xlk_error", appError);
         bundle.putString("xlk_flag", "xlk_resp_to_remote_app");
         bundle.putString("xlk_appid", appId);
         bundle.putInt("xlk_cookie", req.app_cookie);
         bundle.putString("xlk_state", req.app_state);
         // Token, expiry and message are added only on a zero error with an OAuth result present;
         // otherwise the reply carries just error, key, cookie and state.
         if(appError == 0 && req.app_oau != null) {
            bundle.putString("xlk_token", req.app_oau.oau_token);
            bundle.putLong("xlk_expire", req.app_oau.oau_expires);
            bundle.putString("xlk_message", req.app_oau.oau_message);
            bundle.putString("xlk_username", "");
         }

         Intent intent = new Intent(req.app_action);
         intent.putExtras(bundle);
         // Needed because the stored context need not be an Activity, and starting an activity
         // from such a context requires a new task.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         try {
            this.getContext().startActivity(intent);
         } catch (ActivityNotFoundException e) {
            e.getStackTrace();
            errorCode = 4099;
         }

         this.remove3RDAppReq(appId);
      }

      return errorCode;
   }

   public synchronized XLAppReq X3rdGetAppReq(String appId) {
      return TextUtils.isEmpty(appId)?null:this.appIdToAction.get(appId);
   }

   public String getVersion() {
      return this.m_version;
   }

   public String getVerifyCodeUrl() {
      return this.verifyCodeUrl;
   }

   public void putVerifyCodeUrl(String verifyCodeUrl) {
      this.verifyCodeUrl = verifyCodeUrl;
   }

   public int getBusinessType() {
      return this.iBusinessType;
   }

   public String getClientVersion() {
      return this.sClientVersion;
   }

   public String getPeerId() {
      return this.sPeerid;
   }

   public Context getContext() {
      return this.mContext;
   }

   public XLUserInfo getCurrentUser() {
      return this.userCurUser;
   }

   public a getHttpProxy() {
      return this.mHttpProxy;
   }

   public void setHttpClient(BaseHttpClient m_httpclient) {
      this.m_httpclient = m_httpclient;
   }

   /**
    * Lazily creates an AsyncHttpClient on first use unless setHttpClient supplied one earlier.
    */
   public BaseHttpClient getHttpClient() {
      if(this.m_httpclient == null) {
         this.m_httpclient = new AsyncHttpClient();
      }

      return this.m_httpclient;
   }

   public synchronized void attachListener(XLOnUserListener listener) {
      this.listListener.add(listener);
   }

   public synchronized void detachListener(XLOnUserListener listener) {
      this.listListener.remove(listener);
   }

   public int userLogin(String userName, boolean isMd5, String password, String verifyKey, String verifyCode, String verifyType, XLOnUserListener listener, Object userData) {
      d task = new d(this);
      task.b();
      task.a(userName, isMd5);
      task.a(password, verifyKey);
      task.a(userData);
      task.b(verifyCode, verifyType);
      task.a(listener);
      return this.commitTask(task);
   }

   public int userLoginWithSessionid(int userId, String sessionId, int sessionType, int sessionFlag, XLOnUserListener listener, Object userData) {
      j task = new j(this);
      task.a(userId, sessionId, sessionType, sessionFlag);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int userLoginWithToken(String first, String second, String third, String fourth, XLOnUserListener listener, Object userData) {
      l task = new l(this);
      task.a(first, second, third, fourth);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int userPreVerifyCode(String first, String second, String third, XLOnUserListener listener, Object userData) {
      i task = new i(this);
      task.a(first, second, third);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int userVerifyCode(String first, String second, String third, XLOnUserListener listener, Object userData) {
      n task = new n(this);
      task.a(first, second, third);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public boolean userCancelLogin(int taskId) {
      return false;
   }

   public int getUserInfo(List<XLUserInfo.USERINFOKEY> keys, XLOnUserListener listener, Object userData) {
      c task = new c(this);
      task.b();
      task.a(keys);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int getHighSpeedCapacity(XLOnUserListener listener, Object userData) {
      com.cyvolio.common.member.b.a task = new com.cyvolio.common.member.b.a(this);
      task.b();
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int getLixianCapacity(XLOnUserListener listener, Object userData) {
      b task = new b(this);
      task.b();
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int userLogout(XLOnUserListener listener, Object userData) {
      e task = new e(this);
      task.b();
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   public int getVerifyCode(String userName, XLOnUserListener listener, Object userData) {
      m task = new m(this);
      task.b();
      task.a(userName);
      task.a(userData);
      task.a(listener);
      return this.commitTask(task);
   }

   /**
    * Builds a new task of the same type as the keep-alive task, but with argument 1 and the given
    * user info.
    */
   public int activateUser(XLUserInfo info, XLOnUserListener listener, Object userData) {
      h task = new h(this);
      task.b();
      task.a(userData);
      task.a(listener);
      task.a(1);
      task.a(info);
      return this.commitTask(task);
   }

   /**
    * Uses the context and pending intent stored by Init. Enabling schedules the first broadcast
    * one period from now and repeats at that period, e.g. setKeepAlive(true, 0) reuses the
    * previous 300000 ms; RTC alarms do not wake a sleeping device. Disabling cancels the alarm for
    * the same pending intent.
    */
   public void setKeepAlive(boolean enable, int ikeepAlivePeriod) {
      AlarmManager alarmManager = (AlarmManager)this.mContext.getSystemService("alarm");
      if(enable) {
         if(ikeepAlivePeriod > 0) {
            this.ikeepAlivePeriod = ikeepAlivePeriod;
         }

         alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + this.ikeepAlivePeriod, this.ikeepAlivePeriod, this.pendingKeepLiveIntent);
      } else {
         alarmManager.cancel(this.pendingKeepLiveIntent);
      }
   }

   // Runs the task directly on a looper thread, otherwise hands it to the handler.
   private int commitTask(k task) {
      // On a thread without a looper the task is posted and runs later on the handler thread;
      // before Init the handler is null, so sendMessage runs it at once on the caller's thread
      // instead.
      if(Looper.myLooper() == null) {
         this.sendMessage(this.obtainMessage(COMMITTASK_MSG, task));
      } else {
         task.a();
      }

      // Read right after posting, so for a posted task the value comes from the task before it has
      // run.
      return task.h();
   }

   private void notifyGlobalListener(k task, Bundle bundle) {
      this.sendMessage(this.obtainMessage(NOTIGLOBALLISTENER_MSG, new Object[]{task, bundle}));
   }

   /**
    * Falls back to a plain pooled Message when Init has not yet created a handler.
    */
   protected Message obtainMessage(int what, Object obj) {
      Message message;
      if(this.handler != null) {
         message = this.handler.obtainMessage(what, obj);
      } else {
         message = Message.obtain();
         message.what = what;
         message.obj = obj;
      }

      return message;
   }

   /**
    * Without a handler the message is handled synchronously on the calling thread.
    */
   protected void sendMessage(Message message) {
      if(this.handler != null) {
         this.handler.sendMessage(message);
      } else {
         this.handleMessage(message);
      }

   }

   private void handleMessage(Message message) {
      switch(message.what) {
      case COMMITTASK_MSG:
         k task = (k)message.obj;
         task.a();
         break;
      case NOTIGLOBALLISTENER_MSG:
         Object[] data = (Object[])message.obj;
         // Holding the lock keeps attach and detach on other threads from changing the list during
         // the loop.
         synchronized(this) {
            for(int index = 0; index < this.listListener.size(); ++index) {
               XLOnUserListener listener = this.listListener.get(index);
               k notifyTask = (k)data[0];
               Bundle bundle = (Bundle)data[1];
               // A false return stops delivery to the remaining listeners, so listeners attached
               // earlier are reached first.
               if(!notifyTask.a(listener, bundle)) {
                  break;
               }
            }
         }
      }

   }

   /**
    * A null or empty key is rejected with false; a present key would be overwritten, but
    * X3rdAcceptFromRemoteApplication checks find3RDAppReq first.
    */
   private synchronized boolean add3RDAppReq(String appId, XLAppReq req) {
      boolean added = false;
      if(!TextUtils.isEmpty(appId)) {
         this.appIdToAction.put(appId, req);
         added = true;
      }

      return added;
   }

   /**
    * Returns true for any non-empty key, whether or not it was stored.
    */
   private synchronized boolean remove3RDAppReq(String appId) {
      boolean removed = false;
      if(!TextUtils.isEmpty(appId)) {
         this.appIdToAction.remove(appId);
         removed = true;
      }

      return removed;
   }

   private synchronized boolean find3RDAppReq(String appId) {
      boolean found = false;
      if(!TextUtils.isEmpty(appId)) {
         found = this.appIdToAction.containsKey(appId);
      }

      return found;
   }

   /**
    * Global listeners hear of the result only when the task's a(bundle) returns true, and then
    * through the handler when one exists.
    */
   public void notifyListener(k task, Bundle bundle) {
      if(task.a(bundle)) {
         this.notifyGlobalListener(task, bundle);
      }

   }

   /**
    * Hashes the peer id with a fixed suffix, e.g. the default peer id gives MD5.encrypt of
    * "ABCDEFGHIJKmd51".
    */
   public String getPasswordCheckNum() {
      return MD5.encrypt(this.getPeerId() + "md51");
   }

   /**
    * Asks the proxy for the address of serverType, passing the proxy's own c() value as the second
    * argument.
    */
   public String getCurServerAddr(int serverType) {
      return this.getHttpProxy().a(serverType, this.getHttpProxy().c());
   }

   /**
    * Reads from the context stored by Init, so it needs Init first.
    */
   public String getAppPackageName() {
      return this.mContext.getApplicationInfo().packageName;
   }
}
