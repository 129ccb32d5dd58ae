/*
 * Process-wide holder of the logged-in member and the entry point for login, logout, registration
 * and info requests to the member and register services. Each request method stores or passes the
 * app callback, then calls the service with MemberCallbackImpl or RegisterCallbackImpl, which
 * write results back into this object's package-visible fields and invoke that callback. The
 * current user's credentials are kept in the "user-info" preferences so autoLogin can replay them.
 * Pending callbacks are single slots, so a second request of the same kind replaces the first
 * one's callback, and addRegisterListener must run before registration results can reach
 * RegisterCallbackImpl.
 */
package com.cyvolio.vip.swjsq;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cyvolio.common.member.MemberManager;
import com.cyvolio.common.register.RegisterManager;
import com.cyvolio.vip.common.device.DeviceInfo;
import com.cyvolio.vip.swjsq.log.CircleImageLoader;
import com.cyvolio.vip.swjsq.log.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserSessionManager {

  /**
   * Shared log tag, also used by both callback classes.
   */
  static final String TAG = UserSessionManager.class.getSimpleName();
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static UserSessionManager INSTANCE = new UserSessionManager();
  /**
   * A value of 1 marks a login in progress; the member callbacks that handle results drop it back
   * to 0.
   */
  private volatile int loginStatus = 0;
  /**
   * Starts at 1; setCurrentUser sets it to 3, 2 or 1 from the member's flags.
   */
  private volatile int userState = 1;
  private final long REFRESH_INTERVAL = 43200000L;
  private long lastRefreshTime = 0;
  private long lastSyncTime = 0;
  private long lastRequestTime = 0;
  /**
   * When true, setCurrentUser stores the user but skips notifying listeners; onUserLogin sets it
   * and onUserInfoObtained clears it.
   */
  boolean needsRefresh;
  LogoutCallback logoutCallback;
  /**
   * Null means logged out, and isLoggedIn, canUseService and isUserStateReady all read it.
   */
  MemberInfo currentUser = null;
  /**
   * Snapshot taken by logout and compared with the current user in onUserLogout.
   */
  MemberInfo logoutUser = null;
  ResultCallback resultCallback = null;
  SmsCallback smsCallback = null;
  VerifyCodeCallback verifyCodeCallback = null;
  /**
   * Holds WeakReferences, so registering does not keep a listener alive; cleared references are
   * skipped when notifying.
   */
  List userChangeListeners = new ArrayList();
  /**
   * Filled by a successful phone or old-name registration.
   */
  int registerUserId;
  String registerToken;

  /**
   * Passed as the listener on every MemberManager call here, so all member results land in
   * MemberCallbackImpl bound to this session.
   */
  private com.cyvolio.common.member.UserListener memberCallback = new MemberCallbackImpl(this);

  /**
   * Attached to the register service only by addRegisterListener.
   */
  private com.cyvolio.common.register.RegisterListener registerCallback = new RegisterCallbackImpl(this);

  private UserSessionManager() {
  }

  public static UserSessionManager getInstance() {
    return INSTANCE;
  }

  /**
   * A null argument is ignored and leaves the current user unchanged.
   */
  void setCurrentUser(MemberInfo memberInfo) {
    if (memberInfo != null) {
      this.currentUser = memberInfo;
      // Credentials are saved before the user state is worked out.
      saveUserInfo(this.currentUser);
      CircleImageLoader.hasSetProfileImage = false;
      // A sub-account flag of 1 gives state 3 and recovers any acceleration; otherwise an
      // upgradable member gives 2; anything else gives 1 and recovers acceleration unless the
      // account is super VIP.
      if (this.currentUser.getSubAccountFlag() == 1) {
        if (AccelerateManager.getInstance().isAccelerating()) {
          AccelerateManager.getInstance().recover();
        }
        setUserState(3);
      } else if ((this.currentUser.getSubAccountFlag() != 1)
          && (this.currentUser.canUpgrade())) {
        setUserState(2);
      } else {
        if (AccelerateManager.getInstance().isAccelerating()
            && !this.currentUser.isSuperVipAccount()) {
          AccelerateManager.getInstance().recover();
        }
        setUserState(1);
      }
      // Listeners receive the same MemberInfo object that is now current.
      if (!this.needsRefresh) {
        for (Iterator iterator = this.userChangeListeners.iterator(); iterator
            .hasNext();) {
          WeakReference reference = (WeakReference) iterator.next();
          if ((reference == null) || (reference.get() == null))
            continue;
          ((UserChangeListener) reference.get())
              .onUserChanged(this.currentUser);
        }
      }
    }
  }

  private void saveUserInfo(MemberInfo memberInfo) {
    // The three saved fields are overwritten together, and commit writes them synchronously.
    SharedPreferences.Editor edit = ApplicationSwjsq.getInstance().getPrefs("user-info").edit();
    edit.putLong("userId", memberInfo.getUserId());
    edit.putString("passwordEncrypted", memberInfo.getEncryptedPassword());
    edit.putString("passwordChecksum", memberInfo.getPasswordCheckNum());
    edit.commit();
  }

  final void clearUserInfo() {
    SharedPreferences.Editor editor = ApplicationSwjsq.getInstance()
            .getPrefs("user-info").edit();
    // A zero id and empty strings are exactly what hasSavedCredentials treats as absent.
    editor.putLong("userId", 0L);
    editor.putString("passwordEncrypted", "");
    editor.putString("passwordChecksum", "");
    editor.commit();
  }

  /**
   * Returns 1 for a sub-account or a member that cannot upgrade, and 2 otherwise, including for
   * null.
   */
  public int getUserType(MemberInfo memberInfo) {
    if ((memberInfo != null)
        && ((memberInfo.getSubAccountFlag() == 1) || (!memberInfo
            .canUpgrade())))
      return 1;
    return 2;
  }

  public void setLoginStatus(int status) {
    this.loginStatus = status;
  }

  public void verifyLogin(int userId, String token,
      LoginCallback callback) {
    // The callback travels as userData and reaches the member callback, which casts it back to
    // LoginCallback.
    MemberManager.getInstance().loginWithSession(userId, token, 68, 0, this.memberCallback,
        callback);
  }

  public void setLastRequestTime(long time) {
    this.lastRequestTime = time;
  }

  public void loginWithDevice(LoginCallback callback) {
    com.cyvolio.common.member.act.DeviceLoginParam param = new com.cyvolio.common.member.act.DeviceLoginParam();
    // The device login sends this device's id and name.
    param.deviceId = DeviceInfo.getDeviceId();
    param.deviceName = DeviceInfo.getDeviceName();
    MemberManager.getInstance().loginWithParam(3, param, this.memberCallback,
        callback);
  }

  /**
   * Starts a logout. The current user is captured so onUserLogout clears state only if that user
   * is still current.
   */
  public void logout(LogoutCallback callback) {
    this.logoutCallback = callback;
    this.logoutUser = this.currentUser;
    MemberManager.getInstance().logout(this.memberCallback, null);
  }

  public void requestVerifyCode(
      VerifyCodeCallback callback) {
    this.verifyCodeCallback = callback;
    RegisterManager.getInstance().getVerifyCode("M");
  }

  public void getUserInfo(UserInfoCallback callback) {
    // A user who is not logged in fails at once with code -1; a member with an image URL is
    // answered from memory with no request; otherwise VIP type 5 uses the plain info call and any
    // other type uses the typed call with 14.
    if (!isLoggedIn())
      callback.onError(new MemberException(-1, "未登录"));
    else if (getCurrentUser().hasImgUrl())
      callback.onSuccess(getCurrentUser());
    else if (getCurrentUser().getVipType() != 5)
      MemberManager.getInstance().getUserInfoByType(null, this.memberCallback, 14,
          callback);
    else
      MemberManager.getInstance().getUserInfo(null, this.memberCallback,
          callback);
  }

  public void addUserChangeListener(
      UserChangeListener listener) {
    // Only a weak reference is kept, so the caller must hold the listener itself for it to keep
    // being told.
    this.userChangeListeners.add(new WeakReference(listener));
  }

  public void requestMobileVerify(String mobile, int type,
      Activity activity, SmsCallback callback) {
    // The callback is stored before sending, because onSendMessage and onMobileVerifyCodeAccept
    // read it from this field.
    this.smsCallback = callback;
    RegisterManager.getInstance().sendMessage(mobile, type, activity, "", "", "");
  }

  public void loginByPassword(String account, String password,
                              LoginCallback callback) {
    Utils.logDebugWithTag(TAG, "------login");
    MemberManager.getInstance().login(account, password, "", "",
        this.memberCallback, callback);
  }

  public void registerAccount(String account, String password,
      ResultCallback callback) {
    this.resultCallback = callback;
    // Any '@' routes to email registration, so "a@b" goes by email and "abc" by user name.
    if (account.contains("@"))
      RegisterManager.getInstance().emailRegister(account, password, "", "", "", "swjsq");
    else
      RegisterManager.getInstance().userNameRegister(account, password, "", "", "", "swjsq");
  }

  public void registerWithCode(String mobile, String password,
      String code, ResultCallback callback) {
    this.resultCallback = callback;
    // The service takes the code before the password, the reverse of this method's parameter
    // order.
    RegisterManager.getInstance().phoneRegisterAndLogin(mobile, code, password, "swjsq");
  }

  public void loginWithVerifyCode(String account, String password,
      String verifyKey, String verifyCode,
      LoginCallback callback) {
    Utils.logDebugWithTag(TAG, "------login");
    MemberManager.getInstance().login(account, password, verifyKey,
        verifyCode, this.memberCallback, callback);
  }

  public void registerWithDetails(String account, String password,
                                  String verifyCode, String verifyKey, String verifyType, ResultCallback callback) {
    this.resultCallback = callback;
    // The verify key and type are the ones handed over by onVerifyCode after requestVerifyCode.
    RegisterManager.getInstance().emailRegister(account, password, verifyCode,
        verifyKey, verifyType, "swjsq");
  }

  public void addRegisterListener() {
    RegisterManager.getInstance().addListener(this.registerCallback);
  }

  public void setLastSyncTime(long time) {
    this.lastSyncTime = time;
  }

  public void autoLogin(LoginCallback callback) {
    Utils.logDebugWithTag(TAG, "------login");
    SharedPreferences preferences = ApplicationSwjsq.getInstance()
            .getPrefs("user-info");
    // With nothing saved, the defaults of 0 and empty strings are sent as they are;
    // hasSavedCredentials can be checked first.
    long userId = preferences.getLong("userId", 0L);
    String passwordEncrypted = preferences.getString("passwordEncrypted", "");
    String passwordChecksum = preferences.getString("passwordChecksum", "");
    MemberManager.getInstance().autoLogin(userId, passwordEncrypted, passwordChecksum, this.memberCallback,
        callback);
  }

  public void refreshUserInfo(UserInfoCallback callback) {
    Utils.logDebugWithTag(TAG, "---refresh UserInfo");
    // Unlike getUserInfo there is no login or cache check, so a current user must exist before
    // this is called.
    if (getCurrentUser().getVipType() != 5)
      MemberManager.getInstance().getUserInfoByType(null, this.memberCallback, 14,
          callback);
    else
      MemberManager.getInstance().getUserInfo(null, this.memberCallback,
          callback);
  }

  public int getLoginStatus() {
    return this.loginStatus;
  }

  public long getLastRequestTime() {
    return this.lastRequestTime;
  }

  public long getLastSyncTime() {
    return this.lastSyncTime;
  }

  public int getUserState() {
    return this.userState;
  }

  public boolean isLoggedIn() {
    return (this.currentUser != null);
  }

  public MemberInfo getCurrentUser() {
    return this.currentUser;
  }

  public boolean canUseService() {
    // True when logged out, or when the current member can upgrade.
    return (!isLoggedIn()) || (this.currentUser.canUpgrade());
  }

  public boolean isUserStateReady() {
    // True only for a logged-in user whose state is 3, which setCurrentUser sets for a
    // sub-account.
    return (isLoggedIn()) && (this.userState == 3);
  }

  public boolean hasSavedCredentials() {
    SharedPreferences preferences = ApplicationSwjsq.getInstance()
            .getPrefs("user-info");
    long userId = preferences.getLong("userId", 0L);
    String password = preferences.getString("passwordEncrypted", "");
    String checksum = preferences.getString("passwordChecksum", "");
    // 只记录是否存在，不把密码数据写进日志
    StringBuilder builder = new StringBuilder()
            .append("userId = ").append(userId).append(", passwordEncrypted = ")
            .append(password.isEmpty() ? "" : "***").append(", passwordChecksum = ")
            .append(checksum.isEmpty() ? "" : "***");
    Utils.logDebugWithTag(TAG, builder.toString());
    // True only when all three values are present, so id 42 with an empty checksum returns false.
    return !((userId == 0L) || (password.isEmpty()) || (checksum.isEmpty()));
  }

  public void setUserState(int state) {
    this.userState = state;
  }
}
