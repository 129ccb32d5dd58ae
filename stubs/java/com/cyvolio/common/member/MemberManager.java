// Stand-in for the maker's sign-in SDK: signs in against the in-memory AccountStore. Every answer
// goes later to the UserListener passed in (userData passed back unchanged), on the main looper,
// in call order, never inside the call.
package com.cyvolio.common.member;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.common.member.act.DeviceLoginParam;

import java.util.List;

public class MemberManager {
    private static final MemberManager INSTANCE = new MemberManager();

    private AccountStore.Account current;
    private ParamLogin pendingParamLogin;

    /** A loginWithParam not yet answered; handleWxLoginResult may still decide its code. */
    private static final class ParamLogin {
        AccountStore.Account account;
        UserListener listener;
        Object userData;
        int code;
    }

    private MemberManager() {
    }

    public static MemberManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int businessType, String clientVersion, String peerId) {
    }

    public void login(String account, String password, String verifyKey, String verifyCode,
            final UserListener listener, final Object userData) {
        AccountStore.Account a = AccountStore.byName(account);
        final int code;
        final String msg;
        if (a == null || a.password == null) {
            code = 2;
            msg = "帐号不存在";
        } else if (!a.password.equals(password)) {
            code = 3;
            msg = "密码错误";
        } else {
            code = 0;
            msg = "";
        }
        answerLogin(code, code == 0 ? a : null, msg, listener, userData);
    }

    public void autoLogin(long userId, String encryptedPassword, String passwordCheckNum,
            UserListener listener, Object userData) {
        AccountStore.Account a = AccountStore.byId(userId);
        if (a != null && a.encryptedPassword.equals(encryptedPassword)
                && a.checkNum.equals(passwordCheckNum)) {
            answerLogin(0, a, "", listener, userData);
        } else {
            answerLogin(3, null, "自动登录失败", listener, userData);
        }
    }

    private void answerLogin(final int code, AccountStore.Account a, final String msg,
            final UserListener listener, final Object userData) {
        final UserInfo info = a == null ? null : signIn(a);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserLogin(code, info, userData, msg, 0);
            }
        });
    }

    /**
     * Accepts the id/session the third-party page hands out: an unknown id becomes a new account
     * with that session; a known third-party account takes the new session; an account with a
     * password needs its own session.
     */
    public void loginWithSession(int userId, String sessionId, int businessType, int sessionFlag,
            final UserListener listener, final Object userData) {
        AccountStore.Account a = AccountStore.byId(userId);
        if (a == null && userId > 0 && sessionId != null && sessionId.length() > 0) {
            String name = "user" + userId;
            while (AccountStore.exists(name)) {
                name = name + "_";
            }
            a = AccountStore.add(userId, name, null);
        }
        final int code;
        final String msg;
        if (a == null || sessionId == null || sessionId.length() == 0) {
            code = 6;
            msg = "登录失败";
        } else if (a.password != null && !a.session.equals(sessionId)) {
            code = 6;
            msg = "会话无效";
        } else {
            a.session = sessionId;
            code = 0;
            msg = "";
        }
        final UserInfo info = code == 0 ? signIn(a) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserSessionLogin(code, info, 0, userData, msg, 0);
            }
        });
    }

    public void loginWithParam(int loginType, DeviceLoginParam param, final UserListener listener,
            final Object userData) {
        if (loginType != 3 || param == null || param.deviceId == null || param.deviceId.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserParamLogin(6, "登录失败", null, userData, 0);
                }
            });
            return;
        }
        String name = "device_" + param.deviceId;
        AccountStore.Account a = AccountStore.byName(name);
        if (a == null) {
            a = AccountStore.add(nextFreeId(), name, null);
        }
        final ParamLogin pending = new ParamLogin();
        pending.account = a;
        pending.listener = listener;
        pending.userData = userData;
        pendingParamLogin = pending;
        post(new Runnable() {
            @Override
            public void run() {
                answerParamLogin(pending);
            }
        });
    }

    /**
     * A WeChat sign-in answer: decides a loginWithParam whose answer is still pending (errCode 0 =
     * success, else that code as a failure). That answer still comes in call order.
     */
    public void handleWxLoginResult(int errCode, String authCode, int state) {
        if (pendingParamLogin != null) {
            pendingParamLogin.code = errCode;
        }
    }

    private void answerParamLogin(ParamLogin pending) {
        if (pendingParamLogin == pending) {
            pendingParamLogin = null;
        }
        if (pending.code == 0) {
            pending.listener.onUserParamLogin(0, "", signIn(pending.account), pending.userData, 0);
        } else {
            pending.listener.onUserParamLogin(pending.code, "微信登录失败", null, pending.userData, 0);
        }
    }

    public void logout(final UserListener listener, final Object userData) {
        final UserInfo info = current == null ? null : AccountStore.info(current);
        current = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserLogout(0, info, userData, 0);
            }
        });
    }

    public void getUserInfoByType(List<UserInfoKey> keys, UserListener listener, int infoType,
            Object userData) {
        getUserInfo(keys, listener, userData);
    }

    public void getUserInfo(final List<UserInfoKey> keys, final UserListener listener,
            final Object userData) {
        final UserInfo info = current == null ? null : AccountStore.info(current);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserInfoObtained(info == null ? -1 : 0, keys, info, userData, 0);
            }
        });
    }

    /** Test-only hook: makes an account a member (vasType 0 makes it a non-member again). */
    public void setMember(String account, int vasType, int vipLevel, String expireDate) {
        AccountStore.Account a = AccountStore.byName(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        synchronized (AccountStore.class) {
            a.isVip = vasType > 0 ? 1 : 0;
            a.vasType = vasType;
            a.vipLevel = vipLevel;
            a.expireDate = expireDate == null ? "" : expireDate;
        }
    }

    /** A sign-in answers the account without its avatar: the user-info queries give the whole of it. */
    private UserInfo signIn(AccountStore.Account a) {
        current = a;
        UserInfo info = AccountStore.info(a);
        info.put(UserInfoKey.ImgURL, "");
        return info;
    }

    private static int nextFreeId() {
        // Device accounts take ids from their own range so they never meet registered ones.
        int id = 900001;
        while (AccountStore.byId(id) != null) {
            id++;
        }
        return id;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
