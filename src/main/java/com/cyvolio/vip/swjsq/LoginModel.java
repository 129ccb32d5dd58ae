/*
 * Keeps the logged-in account state for the app on top of the XLUserUtil member library. Login,
 * logout, user-info and verify-code requests all go to that library with one shared internal
 * callback, and the caller's own listener rides along as the request's userData. The callback
 * casts the listener back, updates currentUserInfo, the user type and the trial counters, then
 * notifies that listener. A successful login saves the encrypted password to the "user-info"
 * preferences for later automatic login, and a normal logout clears it and asks BandwidthModel to
 * recover. Trial users also have their remaining trial count queried through BandwidthModel, at
 * most once per 12 hours in the weak mode.
 */
package com.cyvolio.vip.swjsq;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.vip.swjsq.util.RequestNetworkImageHelper;
import com.cyvolio.vip.swjsq.util.XLUtil;

import java.util.List;

public class LoginModel {

    private static final String TAG = LoginModel.class.getSimpleName();
    /**
     * Built eagerly when the class loads; the private constructor starts with user type 1.
     */
    private static LoginModel ourInstance = new LoginModel();
    // business type passed to the member system on login
    public static final int LOGIN_BUSINESS_TYPE_SWJSQ = 68;
    /**
     * 12 h = 1000 * 60 * 60 * 12 = 43,200,000 ms, the minimum gap weakAskTryInfo waits after
     * lastTime.
     */
    private final long lastTimeCheckDelay = 1000 * 60 * 60 * 12; // 12 小时去询问下状态
    /**
     * Time of the last trial query's start or success; it is reset to 0 after an error, so the
     * next weak ask always queries.
     */
    private long lastTime = 0;
    /**
     * Every internal callback resets this from 1 to 0, so a switch flag lasts only until the next
     * member-library result.
     */
    private volatile int switchUser;
    private long tryLeftNum = 0; //剩余试用次数
    private long tryGetTime = 0; //上次领取试用次数时间
    /**
     * 1 for a normal user and 2 for a trial user, as the login callback sets it.
     */
    private volatile int userType;

    //是否切换用户：0不切换，1切换
    public int getSwitchUser() {
        return switchUser;
    }

    public void setSwitchUser(int switchUser) {
        this.switchUser = switchUser;
    }

    public static class Error extends Exception {
        private int errorCode = 0;

        public Error() {
            super();
        }

        /**
         * Prefixes the code to the message; for example, code 3 with "bad" gives "(3)bad". The
         * other constructors leave errorCode at 0, which none of the checks below match.
         */
        public Error(int errcode, String message) {
               super("(" + String.valueOf(errcode) + ")" + message);
               this.errorCode = errcode;
        }

        public Error(String detailMessage) {
            super(detailMessage);
        }

        public Error(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public Error(Throwable throwable) {
            super(throwable);
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        /**
         * Code 6 means verification is required; isPasswordError and isAccountNotExists test codes
         * 3 and 2 in the same way.
         */
        public boolean needVerifyUser() {
            return this.getErrorCode() == 6;
        }

        public boolean isPasswordError() {
            return  this.getErrorCode() == 3;
        }

        public boolean isAccountNotExists() {
            return this.getErrorCode() == 2;
        }
    }

    /**
     * Each callback casts userData back to the listener type that the matching request passed in,
     * so a request must pass a listener of that type or the cast throws ClassCastException.
     */
    private XLOnUserListener mInternalLoginListener = new XLOnUserListener() {

        @Override
        public boolean onUserLogin(int cResult, XLUserInfo xlUserInfo, Object userData, String errorMessage) {
           LoginListener listener = (LoginListener)userData;
           // cResult 0 means success; any other value becomes an Error carrying that code.
           if (cResult == 0) { // login successfully
               XLUtil.logDebug(TAG, "login success, user info " + xlUserInfo.toString());
               if (LoginModel.getInstance().getSwitchUser() == 1) {
                   LoginModel.getInstance().setSwitchUser(0);
               }
               // The new object is filled in before it replaces currentUserInfo, so readers never
               // see a half-assigned user.
               UserInfo tmp = new UserInfo();
               tmp.assign(xlUserInfo);
               currentUserInfo = tmp;
               // Stores the encrypted password and checksum so that loginWithSavedPassword can log
               // in again without the plain password.
               saveUserPassword(currentUserInfo);
               RequestNetworkImageHelper.hasSetProfileImage = false;
               // Sub-accounts are never trial users. Example: a VIP with vipType 3 is not a trial
               // user, so it gets type 1 and its trial counters are reset. A non-VIP gets type 2
               // and a trial query with no listener.
               if (currentUserInfo.getIsSubAccount() != 1 && currentUserInfo.isTryUser()) { // 试用户
                   setUserType(2);
                   LoginModel.getInstance().askTryInfo(null);
               } else {
                   setUserType(1);
                   LoginModel.getInstance().setTryGetTime(0);
                   LoginModel.getInstance().setTryLeftNum(0);
               }
               // Called only after currentUserInfo, the saved password and the user type are
               // updated; the trial counters may still be pending.
               listener.onCompleted(currentUserInfo);
           } else {
               if (LoginModel.getInstance().getSwitchUser() == 1) {
                   LoginModel.getInstance().setSwitchUser(0);
               }
               Error error = new Error(cResult, errorMessage);
               XLUtil.logDebug(TAG , "login error, " + error.toString());
               listener.onError(error);
           }
           return true;
        }

        @Override
        public boolean onUserLogout(int cResult, XLUserInfo xlUserInfo, Object userData) {
            if (LoginModel.getInstance().getSwitchUser() == 1) {
                LoginModel.getInstance().setSwitchUser(0);
            }
            switch (cResult) {
                case 0: // 正常退出
                    // Acts only when logout() captured a user who is still the current one;
                    // otherwise state is left untouched.
                    if (LoginModel.this.currentLogoutUserInfo == null || LoginModel.this.currentLogoutUserInfo.getUserId() != currentUserInfo.getUserId()) {
                        // do nothing
                        break;
                    }
                    // Recovery uses the type derived from the logged-out user rather than the
                    // stored userType field.
                    int targetUserType = getUserTypeByUserInfo(currentLogoutUserInfo);
                    BandwidthModel.getInstance().recover(ApplicationSwjsq.getInstance().getPeerId(), currentLogoutUserInfo.getUserId(), currentLogoutUserInfo.getSessionId(), targetUserType, null, null);
                    // After this, isSharedPreferenceNotEmpty returns false until the next
                    // successful login.
                    clearUserPassword();
                    currentLogoutUserInfo = null;
                    currentUserInfo = null;
                    XLUtil.logDebug(TAG,"正常退出");
                    break;
                // Kick and timeout results only log; currentUserInfo and the saved password stay
                // as they were.
                case 4: //被踢
                    XLUtil.logDebug(TAG,"被踢");
                    break;
                case 5: //超时
                    XLUtil.logDebug(TAG,"超时");
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onUserInfoCatched(int cResult, List<XLUserInfo.USERINFOKEY> arrEnumKey, XLUserInfo xlUserInfo, Object userData) {
            UserInfoListener listener = (UserInfoListener)userData;
            if (LoginModel.getInstance().getSwitchUser() == 1) {
                LoginModel.getInstance().setSwitchUser(0);
            }
            // The detailed info replaces currentUserInfo, so later getCurrentUserExtraInfo calls
            // answer from memory once its avatar URL starts with http.
            if (cResult == 0) { // success
                UserInfo tmp = new UserInfo();
                tmp.assign(xlUserInfo);
                currentUserInfo = tmp;
                listener.onCompleted(tmp);
            } else {
                Error error = new Error(cResult, "获取用户详细信息失败");
                listener.onError(error);
            }
            return true;
        }

        @Override
        public boolean onUserVerifyCodeUpdated(int cResult, String verify_key, int verify_type, byte[] byteImg, Object userData) {
            if (LoginModel.getInstance().getSwitchUser() == 1) {
                LoginModel.getInstance().setSwitchUser(0);
            }
            VerifyCodeListener listener = (VerifyCodeListener)userData;
            if (cResult == 0) {
                listener.onCompleted(verify_key, verify_type, byteImg);
            } else {
                Error error = new Error(cResult, "获取验证码失败");
                listener.onError(error);
            }
            return true;
        }
    };

    /**
     * Answers in one of three ways: an Error with code -1 when nobody is logged in, the cached
     * user when its details are already present, or a library request whose result arrives through
     * onUserInfoCatched.
     */
    public void getCurrentUserExtraInfo(final UserInfoListener listener) {
        if (!alreadyLoggedIn()) {
            listener.onError(new Error(-1, "未登录"));
        } else if (getCurrentUserInfo().hasDetailInfo()) { // 已经获取过详细信息
            listener.onCompleted(getCurrentUserInfo());
        } else {
            XLUserUtil.getInstance().getUserInfo(null, mInternalLoginListener, listener);
        }
    }


    public void getVerifyCode(VerifyCodeListener listener) {
        // The listener travels as userData and is called back from onUserVerifyCodeUpdated with
        // the key, the type and the image bytes.
        XLUserUtil.getInstance().getVerifyCode("MEA", mInternalLoginListener, listener);
    }

    /**
     * Falls back to version "0.0" if the package lookup fails, then initialises the library with
     * business type 68, that version and the peer id.
     */
    public void onApplicationCreate() {
        ApplicationSwjsq application = ApplicationSwjsq.getInstance();
        String version = "0.0";
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing if version is not available
        }
        XLUserUtil.getInstance().Init(application.getApplicationContext(), LOGIN_BUSINESS_TYPE_SWJSQ, version,
                application.getPeerId());
    }

    public static LoginModel getInstance() {
        return ourInstance;
    }

    private LoginModel() {
        userType = 1;
    }

    //弱试用询问，12小时询问一次
    public void weakAskTryInfo(final TryQueryListener tryQueryListener) {
        // Does nothing when logged out. Example: with lastTime 0 the query runs; after a success
        // at time T, calls before T + 43,200,000 ms are skipped and their listener is never
        // called.
        if (currentUserInfo != null) {
            long current = XLUtil.getCurrentUnixMillTime();
            if (current > (lastTime + lastTimeCheckDelay)) {
                askTryInfo(currentUserInfo, tryQueryListener);
            }
        }
    }

    //实时询问
    public void askTryInfo(final TryQueryListener tryQueryListener) {
        // Not throttled, so it queries whenever a user is logged in; with nobody logged in the
        // listener is never called.
        if (currentUserInfo != null) {
            askTryInfo(currentUserInfo, tryQueryListener);
        }
    }

    /**
     * Only trial users are queried; for anyone else nothing happens and the listener is not
     * called. The request uses currentUserInfo's id and session, which are the same user as
     * userInfo for both callers.
     */
    private void askTryInfo(final UserInfo userInfo, final TryQueryListener tryQueryListener) {
        if (userInfo.isTryUser()) {
            // Stamping lastTime before the request makes weak asks within the next 12 hours skip
            // while this one is still pending.
            lastTime = XLUtil.getCurrentUnixMillTime();
            BandwidthModel.getInstance().tryQuery(ApplicationSwjsq.getInstance().getPeerId(), currentUserInfo.getUserId(),
                    currentUserInfo.getSessionId(), new BandwidthModel.tryQueryListener() {
                @Override
                public void onSuccess(BandwidthModel.TryQueryInfo tryQueryInfo) {
                    // Stores the returned left count and trial time before notifying, so
                    // getTryLeftNum already reflects this reply inside onCompleted.
                    lastTime = XLUtil.getCurrentUnixMillTime();
                    LoginModel.this.setTryLeftNum(tryQueryInfo.leftNum);
                    LoginModel.this.setTryGetTime(tryQueryInfo.tryTime);
                    if (tryQueryListener != null) {
                        tryQueryListener.onCompleted(tryQueryInfo);
                    }
                }
            }, new BandwidthModel.ErrorListener() {
                @Override
                public void onError(BandwidthModel.BandwidthError error) {
                    // Resetting to 0 lets the next weakAskTryInfo retry at once instead of waiting
                    // 12 hours.
                    lastTime = 0;
                    if (tryQueryListener != null) {
                        tryQueryListener.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Same rule as the login callback: 2 only for a trial user who is not a sub-account, otherwise
     * 1.
     */
    private int getUserTypeByUserInfo(UserInfo userInfo){
        int userType = 1;
        if (userInfo.getIsSubAccount() != 1 && userInfo.isTryUser()) { // 试用户
            userType = 2;
        }
        return userType;
    }

    /**
     * commit writes synchronously, so the values are stored before the login listener runs.
     */
    private void saveUserPassword(UserInfo userInfo) {
        SharedPreferences sharedPreferences = ApplicationSwjsq.getInstance().getSharedPreferences("user-info");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("userId", userInfo.getUserId());
        editor.putString("passwordEncrypted", userInfo.getPasswordEncrypted());
        editor.putString("passwordChecksum", userInfo.getPasswordChecksum());
        editor.commit();
    }

    private void clearUserPassword() {
        SharedPreferences sharedPreferences = ApplicationSwjsq.getInstance().getSharedPreferences("user-info");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A zero id and empty strings are exactly what isSharedPreferenceNotEmpty treats as
        // nothing saved.
        editor.putLong("userId", 0);
        editor.putString("passwordEncrypted", "");
        editor.putString("passwordChecksum", "");
        editor.commit();
    }

    /**
     * Null means logged out; alreadyLoggedIn and the trial queries test this field.
     */
    private UserInfo currentUserInfo = null;
    /**
     * Snapshot taken by logout() and compared in onUserLogout to decide whether to recover and
     * clear state.
     */
    private UserInfo currentLogoutUserInfo = null;

    public void login(String account, String password, final LoginListener userListener) {
        // Sends the plain password with an empty checksum and empty verify fields; the result
        // arrives in onUserLogin with userListener as userData.
        XLUserUtil.getInstance().userLogin(account, false, password, "", "", "",
                mInternalLoginListener, userListener);
    }

    public void loginWithSavedPassword(final LoginListener userListener) {
        // Passes the stored numeric user id as the account, and true where login() passes false,
        // together with the saved checksum. When nothing is saved the id reads as 0, so callers
        // can check isSharedPreferenceNotEmpty first.
        SharedPreferences sharedPreferences = ApplicationSwjsq.getInstance().getSharedPreferences("user-info");
        long userId = sharedPreferences.getLong("userId", 0);
        String passwordEncrypted = sharedPreferences.getString("passwordEncrypted", "");
        String passwordChecksum = sharedPreferences.getString("passwordChecksum", "");
        XLUserUtil.getInstance().userLogin(String.valueOf(userId), true, passwordEncrypted, passwordChecksum, "", "",
                mInternalLoginListener, userListener);
    }

    public void loginWithVerifyCode(String account, String password, String verifyKey, String verifyCode,
                                    final LoginListener userListener) {
        // Same as login() but carries the key from getVerifyCode and its matching code.
        XLUserUtil.getInstance().userLogin(account, false, password, "", verifyKey, verifyCode,
                mInternalLoginListener, userListener);
    }

    public void logout() {
        // The snapshot must be taken before the request, because onUserLogout compares against it;
        // userData is null since the logout callback uses no listener.
        this.currentLogoutUserInfo = this.currentUserInfo;
        XLUserUtil.getInstance().userLogout(mInternalLoginListener, null);
    }

    public long getTryGetTime() {
        return tryGetTime;
    }

    public void setTryGetTime(long tryGetTime) {
        this.tryGetTime = tryGetTime;
    }

    public long getTryLeftNum() {
        return tryLeftNum;
    }

    public void setTryLeftNum(long tryLeftNum) {
        this.tryLeftNum = tryLeftNum;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean alreadyLoggedIn() {
        return currentUserInfo != null;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    /**
     * check whether user password is saved in shared preference before
     *
     * @return boolean
     */
    public boolean isSharedPreferenceNotEmpty() {
        SharedPreferences sharedPreferences = ApplicationSwjsq.getInstance().getSharedPreferences("user-info");
        long userId = sharedPreferences.getLong("userId", 0);
        String passwordEncrypted = sharedPreferences.getString("passwordEncrypted", "");
        String passwordChecksum = sharedPreferences.getString("passwordChecksum", "");
        XLUtil.logDebug(TAG, "userId = " + userId + ", passwordEncrypted empty = " + passwordEncrypted.isEmpty() + ", passwordChecksum empty = " + passwordChecksum.isEmpty());
        // All three values must be present; a zero id or either empty string counts as nothing
        // saved.
        return (userId != 0 && !passwordEncrypted.isEmpty() && !passwordChecksum.isEmpty());
    }

    public interface LoginListener {
        void onCompleted(UserInfo userInfo);

        void onError(Error error);
    }

    public interface UserInfoListener {
        void onCompleted(UserInfo userInfo);

        void onError(Error reason);
    }

    public interface VerifyCodeListener {
        void onCompleted(String verify_key, int verify_type, byte[] byteImg);

        void onError(Error reason);
    }

    public interface TryQueryListener {
        void onCompleted(BandwidthModel.TryQueryInfo tryQueryInfo);

        void onError(BandwidthModel.BandwidthError reason);
    }
}
