// Stand-in for the maker's registration SDK: the listener that receives every RegisterManager answer.
package com.cyvolio.common.register;

public interface RegisterListener {
    boolean onRequestResult(int res, String msg, int i2);

    boolean onCheckResult(int res, String msg, int i2, int i3);

    boolean onRegisterResult(int res, String msg, int i2, int i3, String s);

    boolean onGetVerifyCode(int res, String msg, int i2, byte[] pic, String s3, String s4,
            String verifyKey, String verifyType);

    boolean onMobileVerifyCodeAccept(String code, int i);

    boolean onBindResult(int res, String msg, int i2, int i3);

    boolean onEmailRegister(int res, String msg, int i2, int i3, String s);

    boolean onSendMessage(int res, String msg, int i, int flowId, String s4);

    boolean onMobileRegister(int res, String msg, int i2, int i3, String s);

    boolean onPhoneRegAndLogin(int res, String msg, int i2, int userId, String sessionId);

    boolean onOldUserNameRegister(int res, String msg, int i, int userId, String sessionId);
}
