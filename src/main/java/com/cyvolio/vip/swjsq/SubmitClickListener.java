/*
 * Validates RegisterActivityNew's form and sends the registration for the mode in registerMode.
 * Phone mode needs an 11-character number, a password and the SMS code. Email mode needs an
 * address containing "@", a password and the captcha text, sent with the stored verifyKey and
 * verifyType. Before sending it logs out any current session and sets login status 1, and
 * afterwards it records account and password for NewRegisterCallback's login and disables the
 * submit button until a callback restores it.
 */
package com.cyvolio.vip.swjsq;

import android.text.TextUtils;
import android.view.View;

import com.cyvolio.vip.swjsq.log.Utils;

class SubmitClickListener implements View.OnClickListener
{
    final RegisterActivityNew activity;

    SubmitClickListener(RegisterActivityNew activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // ignore repeated clicks within one second
        if (System.currentTimeMillis() - activity.startTime > 1000L)
        {
            // The stamp is set before validation, so a rejected form still blocks another submit
            // for one second. CaptchaRefreshClickListener shares startTime, so this click also
            // holds off a captcha refresh for two seconds.
            activity.startTime = Utils.getCurrentTimeMillis();
            String account;
            String password;
            // Any other registerMode value, including null, takes the email branch.
            if (activity.registerMode == RegisterType.phoneRegister)
            {
                account = activity.phoneInput.getText().toString();
                password = activity.phonePasswordInput.getText().toString();
                String smsCode = activity.smsCodeInput.getText().toString();
                if (TextUtils.isEmpty(account))
                {
                    RegisterActivityNew.showToast(activity, "请输入手机号");
                    return;
                } else if (account.length() != 11)
                {
                    RegisterActivityNew.showToast(activity, "请输入正确的手机号");
                    return;
                }
                if (TextUtils.isEmpty(password))
                {
                    RegisterActivityNew.showToast(activity, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(smsCode))
                {
                    RegisterActivityNew.showToast(activity, "请输入短信验证码");
                    return;
                }
                // An existing session is logged out before registering, so the login after success
                // starts from a logged-out state.
                if (UserSessionManager.getInstance().isLoggedIn())
                {
                    UserSessionManager.getInstance().logout(null);
                }
                UserSessionManager.getInstance().setLoginStatus(1);
                UserSessionManager.getInstance().registerWithCode(account,
                        password, smsCode, activity.registerCallback);
                // Stored only when every check passed, so a rejected form leaves the previous
                // account and password in place.
                activity.account = account;
                activity.password = password;
            } else
            {
                account = activity.emailInput.getText().toString();
                password = activity.emailPasswordInput.getText().toString();
                String emailCode = activity.captchaInput.getText().toString();
                if (TextUtils.isEmpty(account))
                {
                    RegisterActivityNew.showToast(activity, "请输入邮箱账号");
                    return;
                } else if (!account.contains("@"))
                {
                    RegisterActivityNew.showToast(activity, "请输入正确的邮箱账号");
                    return;
                }
                if (TextUtils.isEmpty(password))
                {
                    RegisterActivityNew.showToast(activity, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(emailCode))
                {
                    RegisterActivityNew.showToast(activity, "请输入验证码");
                    return;
                }
                if (UserSessionManager.getInstance().isLoggedIn())
                {
                    UserSessionManager.getInstance().logout(null);
                }
                UserSessionManager.getInstance().setLoginStatus(1);
                // verifyKey and verifyType hold what CaptchaListener stored with the last captcha.
                // Refreshing the captcha replaces them.
                UserSessionManager.getInstance().registerWithDetails(account,
                        password, emailCode, activity.verifyKey, activity.verifyType,
                        activity.registerCallback);
                // NewRegisterCallback uses this email address as the login account.
                activity.account = account;
                activity.password = password;
            }
            // The register callback re-enables the button only on failure, and the login callbacks
            // re-enable it on both outcomes.
            activity.submitButton.setEnabled(false);
            activity.submitButton.setText("注册中");
            activity.submitButton.setTextColor(activity.getResources().getColor(R.color.disabledText));
            activity.showLoading();
        }
    }
}
