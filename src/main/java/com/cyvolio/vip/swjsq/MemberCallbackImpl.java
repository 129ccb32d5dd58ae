/*
 * Takes member-service results, applies them to the shared UserSessionManager and forwards them to
 * the app callback that travelled with the request as the opaque userData. Each result handler
 * first drops a login status of 1 back to 0, so the in-progress flag is cleared whatever the
 * outcome. A successful login builds a MemberInfo from the returned UserInfo and installs it
 * through setCurrentUser before the caller's onSuccess sees session.currentUser. A failure wraps
 * the code and message in a MemberException. Several handlers do nothing and return false.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.common.member.UserInfo;
import com.cyvolio.common.member.UserInfoKey;
import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.analytics.EventReporter;

import java.lang.ref.WeakReference;
import java.util.List;

class MemberCallbackImpl implements com.cyvolio.common.member.UserListener {
  final UserSessionManager session;

  MemberCallbackImpl(UserSessionManager session) {
    this.session = session;
  }

  @Override
  public boolean onUserStateChanged(int state) {
    return false;
  }

  @Override
  public boolean onUserSessionLogin(int code, UserInfo info, int i2, Object userData, String msg, int i3) {
    // userData is whatever object the session passed with the request; login requests pass a
    // LoginCallback, so this cast depends on that pairing.
    LoginCallback loginCallback = (LoginCallback) userData;
    if (code == 0) {
      Utils.logDebugWithTag(UserSessionManager.TAG, "login success, user info " + info.toString());
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }

      // A new MemberInfo is built rather than updating the old one, and setCurrentUser saves it,
      // sets the user state and notifies listeners before the caller is told.
      MemberInfo currentMemberInfo = new MemberInfo();
      currentMemberInfo.load(info);
      session.setCurrentUser(currentMemberInfo);
      loginCallback.onSuccess(session.currentUser);
      // The VIP type name is reported only after the caller has handled the success.
      EventReporter.reportVipType(ApplicationSwjsq.getInstance()
          .getApplicationContext(), currentMemberInfo.getVipTypeName());
    } else {
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }

      // The message becomes "(code)msg", so code 3 with msg "x" gives "(3)x", and the code stays
      // available through getCode.
      MemberException error = new MemberException(code, msg);
      Utils.logDebugWithTag(UserSessionManager.TAG, "login error, " + error.toString());
      loginCallback.onError(error);
    }

    return true;
  }

  @Override
  public boolean onUserLogout(int code, UserInfo info, Object userData, int i2) {
    // The status is cleared before the code is checked, so every logout result, error included,
    // ends the in-progress state.
    if (session.getLoginStatus() == 1) {
      session.setLoginStatus(0);
    }

    switch (code) {
      case 0:
        // The logout is ignored unless the user captured by logout is still current. A
        // login in between keeps the new user.
        if (session.logoutUser != null
            && session.logoutUser.getUserId() == session.currentUser.getUserId()) {
          // Acceleration is recovered only when the manager is connected and the user state is 1;
          // this happens before the saved credentials and the current user are wiped.
          if (AccelerateManager.getInstance().isConnected()
              && session.getUserState() == 1) {
            AccelerateManager.getInstance().recover();
          }

          // Saved credentials are reset to the values hasSavedCredentials treats as absent, so a
          // later autoLogin has nothing of this user to replay.
          session.clearUserInfo();
          session.logoutUser = null;
          session.currentUser = null;
          Utils.logDebugWithTag(UserSessionManager.TAG, "正常退出");

          // Listeners get null to say nobody is logged in; entries whose referent has been
          // collected are skipped.
          for (Object userChangeListener : session.userChangeListeners) {
            WeakReference listener = (WeakReference) userChangeListener;
            if (listener == null || listener.get() == null) {
              continue;
            }

            ((UserChangeListener) listener.get())
                .onUserChanged(null);
          }

          if (session.logoutCallback != null) {
            session.logoutCallback.onSuccess();
          }
        }

        // Success returns here, so the error callback below is reached only for non-zero codes.
        return true;
      // 4、5 先记录原因，再和其它错误码一样回调失败
      case 4:
        Utils.logDebugWithTag(UserSessionManager.TAG, "被踢");
      case 5:
        Utils.logDebugWithTag(UserSessionManager.TAG, "超时");
      default:
        break;
    }

    // Every non-zero code ends in the error callback with a MemberException whose code is 0 and
    // which has no message.
    if (session.logoutCallback != null) {
      session.logoutCallback.onError(new MemberException());
    }

    return true;
  }

  @Override
  public boolean onUserLogin(int code, UserInfo info, Object userData, String msg,
      int i2) {
    LoginCallback loginCallback = (LoginCallback) userData;
    if (code == 0) {
      Utils.logDebugWithTag(UserSessionManager.TAG, "login success, user info "
          + info.toString());
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }
      MemberInfo currentMemberInfo = new MemberInfo();
      currentMemberInfo.load(info);
      // Unlike the session login path, a VIP type other than 5 sets needsRefresh, so
      // setCurrentUser stores the user without notifying listeners; onUserInfoObtained clears the
      // flag before it calls setCurrentUser again.
      if (currentMemberInfo.getVipType() != 5) {
          session.needsRefresh = true;
      }
      session.setCurrentUser(currentMemberInfo);
      loginCallback.onSuccess(session.currentUser);
      EventReporter.reportVipType(ApplicationSwjsq.getInstance()
              .getApplicationContext(), currentMemberInfo.getVipTypeName());
    } else {
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }
      MemberException e = new MemberException(code, msg);
      Utils.logDebugWithTag(UserSessionManager.TAG, "login error, " + e.toString());
      loginCallback.onError(e);
    }

    return true;
  }

  @Override
  public boolean onUserOperationResult(int code, Object userData, String msg, int i2) {
    return false;
  }

  @Override
  public boolean onUserParamLogin(int code, String msg, UserInfo info,
      Object userData, int i2) {
    LoginCallback loginCallback = (LoginCallback) userData;
    if (code == 0) {
      Utils.logDebugWithTag(UserSessionManager.TAG, "login success, user info "
          + info.toString());
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }

      MemberInfo currentMemberInfo = new MemberInfo();
      currentMemberInfo.load(info);
      session.setCurrentUser(currentMemberInfo);
      // This path neither sets needsRefresh nor reports the VIP type.
      loginCallback.onSuccess(session.currentUser);
    } else {
      if (session.getLoginStatus() == 1) {
        session.setLoginStatus(0);
      }

      MemberException error = new MemberException(code, msg);
      Utils.logDebugWithTag(UserSessionManager.TAG, "login error, " + error.toString());
      loginCallback.onError(error);
    }

    return true;
  }

  @Override
  public boolean onUserInfoObtained(int code, List keys, UserInfo userInfo,
      Object userData, int i2) {
    // Info requests pass a UserInfoCallback as userData.
    UserInfoCallback userInfoCallback = (UserInfoCallback) userData;
    if (this.session.getLoginStatus() == 1) {
      this.session.setLoginStatus(0);
    }
    if (code == 0) {
      MemberInfo info;
      // The current member is updated in place when one exists, so other holders of that object
      // see the new fields; otherwise a new one is built.
      if (UserSessionManager.getInstance().getCurrentUser() == null) {
        info = new MemberInfo();
      } else {
        info = UserSessionManager.getInstance().getCurrentUser();
      }

      // Any exception while loading, including from the key lookups, reaches onError with a null
      // argument, so callers cannot assume the error is non-null.
      try {
          info.load(userInfo);
          int otherVasType = userInfo.getIntValue(UserInfoKey.other_VasType);
          int vasType = userInfo.getIntValue(UserInfoKey.VasType);
          // needsRefresh is cleared before setCurrentUser, so this call does notify the
          // user-change listeners.
          this.session.needsRefresh = false;
          // Other-account fields are merged only when other_VasType is 2 or 3 and VasType is not
          // 4: 2 with 1 merges, while 2 with 4 does not.
          if (((otherVasType == 2) || (otherVasType == 3)) && (vasType != 4)) {
              info.loadOtherAccount(userInfo);
          }
          this.session.setCurrentUser(info);
          userInfoCallback.onSuccess(info);
      } catch (Exception e1) {
          e1.printStackTrace();
          userInfoCallback.onError(null);
      }
    } else {
      // A non-zero code gives a MemberException carrying that code and a fixed message saying the
      // user details could not be fetched.
      userInfoCallback.onError(new MemberException(code, "获取用户详细信息失败"));
    }
    return true;
  }

  @Override
  public boolean onUserTokenChanged(int code) {
    return false;
  }

  @Override
  public boolean onUserInfoModified(int code, UserInfo info, Object userData, String msg,
      int i2) {
    return false;
  }

  @Override
  public boolean onUserSessionRefreshed(int code, UserInfo info, Object userData, String msg, int i2) {
    return false;
  }
}
