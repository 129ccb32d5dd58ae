/*
 * Handles the login button. Clicks within one second of the previous accepted one are ignored. The
 * user name and password must be filled, and when a verify code is needed, so must the code and
 * its key. Any current session is then logged out and a password or verify-code login is started,
 * reporting to the activity's loginCallback. The button stays disabled and the loading view shown
 * until that callback restores them.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;
import android.widget.EditText;

import com.cyvolio.vip.swjsq.log.Utils;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity owner;
    
    LoginClickListener(LoginActivity loginActivity) {
        owner = loginActivity;
    }
    
    @Override
    public void onClick(View v) {

        // The gap is measured from the stored timestamp. A click 800 ms or exactly 1000 ms after
        // the last accepted one is dropped. A click at 1001 ms is accepted and becomes the new
        // reference.
        if (System.currentTimeMillis() - owner.timestamp <= 1000) {
            return;
        }
        owner.timestamp = Utils.getCurrentTimeMillis();
        // 提交登录信息
        String userName = owner.userNameInput.getText().toString().trim();
        // Both inputs are trimmed, so whitespace-only values count as empty and show the matching
        // prompt.
        String password = owner.passwordInput.getText().toString().trim();
        if (userName.isEmpty()) {
            owner.showToast("请输入用户名");
            return;
        }
        if (password.isEmpty()) {
            owner.showToast("请输入密码");
            return;
        }
        if (owner.needVerifyCode()) {
            String codeContent = ((EditText) null).getText().toString().trim();
            if (codeContent.isEmpty()) {
                owner.showToast("请输入验证码");
                return;
            }
            // The login waits until the verify key has arrived, because the key is sent together
            // with the code.
            if (owner.verifyKey == null || owner.verifyKey.isEmpty()) {
                owner.showToast("验证码正在加载中，请稍候");
                return;
            }

            if (UserSessionManager.getInstance().isLoggedIn()) {
                UserSessionManager.getInstance().logout(null);
            }
            // In both branches, an existing session is logged out and the login status set to 1
            // before the new login request is sent.
            UserSessionManager.getInstance().setLoginStatus(1);
            UserSessionManager.getInstance().loginWithVerifyCode(userName, password,
                    owner.verifyKey, codeContent, owner.loginCallback);
        } else {
            if (UserSessionManager.getInstance().isLoggedIn()) {
                UserSessionManager.getInstance().logout(null);
            }
            UserSessionManager.getInstance().setLoginStatus(1);
            UserSessionManager.getInstance().loginByPassword(userName, password,
                    owner.loginCallback);
        }

        // change login button state
        owner.loginButton.setEnabled(false);
        owner.loginButton.setText("登录中");
        owner.showLoading();
    }
}
