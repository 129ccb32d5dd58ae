/*
 * Receives the login outcome for LoginActivity. Both paths report the result as an event and
 * restore the login button and the loading view. A failure shows a toast chosen from the
 * exception. A success saves the login info and then, depending on the VIP type, either loads
 * status or shows the result and finishes the activity.
 */
package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.analytics.EventReporter;

class LoginResultListener implements LoginCallback {

    final LoginActivity owner;
    
    LoginResultListener(LoginActivity loginActivity) {
        owner = loginActivity;
    }
    
    @Override
    public void onError(MemberException e) {

        EventReporter.reportUserLogin(owner, "fail:" + String.valueOf(e.getCode()));
        String toastContent = "登录失败";
        // A verify request (code 6 or needVerifyCode) takes precedence over the password and
        // account messages.
        if (e.needVerifyUser() || owner.needVerifyCode()) {
            toastContent = "登录失败，请重新输入";
        } else if (e.isPasswordError()) {
            toastContent = "密码错误，请重新输入";
        } else if (e.isAccountNotExists()) {
            toastContent = "帐号不存在，请重新输入";
        }
        owner.showToast(toastContent);
        owner.loginButton.setEnabled(true);
        owner.loginButton.setText(R.string.login_button_name);
        owner.hideLoading();
    }

    @Override
    public void onSuccess(MemberInfo data) {

        EventReporter.reportUserLogin(owner, "success");
        // VIP type 5 skips loadStatus and finishes the activity at the end of this method. Every
        // other type stays open and loads status.
        if (data.getVipType() != 5) {
            owner.loadStatus();
        }

        // change login button state
        owner.loginButton.setEnabled(true);
        owner.loginButton.setText(R.string.login_button_name);
        owner.hideLoading();

        // save user info
        owner.saveLoginInfo();

        if (data.getVipType() == 5) {
            owner.showLoginResult(data);
            owner.finish();
        }
    }
}
