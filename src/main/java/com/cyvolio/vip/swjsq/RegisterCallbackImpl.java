/*
 * Receives registration-service events and forwards them to the callback that UserSessionManager
 * stored when the request started: verifyCodeCallback for image codes, smsCallback for text
 * messages and resultCallback for registrations. A result of 200 counts as success; any other
 * result becomes a MemberException built from the message alone, so its code stays 0. For
 * registration results, a few known failure codes replace the server message with a fixed line of
 * text. Unused events return false without acting, and the handled ones return false as well.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.Utils;

class RegisterCallbackImpl implements com.cyvolio.common.register.RegisterListener {
  final UserSessionManager session;

  RegisterCallbackImpl(UserSessionManager session) {
    this.session = session;
  }

  @Override
  public boolean onRequestResult(int res, String msg, int i2) {
    return false;
  }

  @Override
  public boolean onCheckResult(int res, String msg, int i2, int i3) {
    return false;
  }

  @Override
  public boolean onRegisterResult(int res, String msg, int i2, int i3, String s2) {
    return false;
  }

  @Override
  public boolean onGetVerifyCode(int res, String msg, int i2, byte[] pic, String s3, String s4,
                   String verifyKey, String verifyType) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onGetVerifyCode res=" + res);
    Utils.logDebugWithTag(UserSessionManager.TAG, "onGetVerifyCode pic=" + pic.length);
    // On 200 the image bytes, together with their key and type, go to the stored verify-code
    // callback; any other result sends the server message as an error.
    if (res == 200) {
        session.verifyCodeCallback.onVerifyCode(pic, verifyKey, verifyType);
    } else {
      session.verifyCodeCallback.onError(new MemberException(msg));
    }
    return false;
  }

  @Override
  public boolean onMobileVerifyCodeAccept(String xlVerifyCode, int i) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onMobileVerifyCodeAccept xlVerifyCode=" + xlVerifyCode);

    // Fires when the service accepts a mobile verify code; type 2 marks it as the accepted code,
    // apart from the send result, which onSendMessage reports as type 1.
    if (session.smsCallback != null) {
        session.smsCallback.onSuccess(2, xlVerifyCode);
    }
    return false;
  }

  @Override
  public boolean onBindResult(int res, String msg, int i2, int i3) {
    return false;
  }

  @Override
  public boolean onEmailRegister(int res, String msg, int i2, int i3, String s3) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onEmailRegister res=" + res);
    if (res == 200) {
      if (session.resultCallback != null) {
          session.resultCallback.onSuccess();
      }
    } else {
      // Known codes get a fixed message: 701 a too-simple-password message, 702 and 704 an
      // account-name-exists message, and 301 a bad-account-name-format message. Any other code
      // keeps the server message.
      switch (res) {
        case 701:
          msg = "密码太简单，请重新输入密码";
          break;
        case 702:
        case 704:
          msg = "账号名已存在";
          break;
        case 301:
          msg = "帐号名格式不对";
          break;
      }

      if (session.resultCallback != null) {
        session.resultCallback.onError(new MemberException(msg));
      }
    }

    return false;
  }

  @Override
  public boolean onSendMessage(int res, String msg, int i, int flowId, String s4) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onSendMessage res=" + res);
    if (res == 200) {
        // Type 1 marks the send result, so one SmsCallback can tell it apart from the type-2
        // accepted code.
        session.smsCallback.onSuccess(1, msg);
    } else {
        session.smsCallback.onError(1, new MemberException(msg));
    }

    return false;
  }

  @Override
  public boolean onMobileRegister(int res, String msg, int i2, int i3, String s4) {
    return false;
  }

  @Override
  public boolean onPhoneRegAndLogin(int res, String msg, int i2, int userId, String sessionId) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onPhoneRegAndLogin res=" + res);
    if (res == 200) {
        // On success the new user id and session id are kept in the session; they have the same
        // form that verifyLogin takes.
        session.registerUserId = userId;
        session.registerToken = sessionId;
        if (session.resultCallback != null) {
            session.resultCallback.onSuccess();
        }
    } else {
      // Unlike email registration, 702 is not mapped here and keeps the server message.
      switch (res) {
        case 701:
          msg = "密码太简单，请重新输入密码";
          break;
        case 704:
          msg = "账号名已存在";
          break;
        case 301:
          msg = "帐号名格式不对";
          break;
      }

      if (session.resultCallback != null) {
          session.resultCallback.onError(new MemberException(msg));
      }
    }

    return false;
  }

  @Override
  public boolean onOldUserNameRegister(int res, String msg, int i, int userId, String sessionId) {
    Utils.logDebugWithTag(UserSessionManager.TAG, "onOldUserNameRegister res=" + res);
    if (res == 200) {
        // Handled like onPhoneRegAndLogin: the ids are kept on 200, and otherwise 701, 704 and 301
        // get fixed messages.
        session.registerUserId = userId;
        session.registerToken = sessionId;
        if (session.resultCallback != null) {
            session.resultCallback.onSuccess();
        }
    } else {
      switch (res) {
        case 701:
          msg = "密码太简单，请重新输入密码";
          break;
        case 704:
          msg = "账号名已存在";
          break;
        case 301:
          msg = "帐号名格式不对";
          break;
      }

      if (session.resultCallback != null) {
          session.resultCallback.onError(new MemberException(msg));
      }
    }

    return false;
  }
}
