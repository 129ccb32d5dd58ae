/*
 * On a tap it reads the user name, password and confirmation fields, validates them, and then
 * registers through UserSessionManager with the activity's registerCallback. activity.timestamp is
 * the debounce state shared across taps. A tap counts only when more than 1000 ms have passed
 * since the stamp, so a tap exactly 1000 ms later is still dropped. Both clocks,
 * System.currentTimeMillis and Utils.getCurrentTimeMillis, must agree for the window to hold.
 */
package com.cyvolio.vip.swjsq;

import android.view.View;
import android.widget.EditText;

import com.cyvolio.vip.swjsq.log.Utils;
import com.cyvolio.vip.swjsq.log.ViewUtil;

/**
 * Validates the three register fields and starts registration.
 */
class RegisterSubmitClickListener implements View.OnClickListener
{
    final RegisterActivity activity;

    RegisterSubmitClickListener(RegisterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // ignore repeated clicks within one second
        if (System.currentTimeMillis() - activity.timestamp > 1000L)
        {
            // Stamped before validation, so a click that only shows a validation toast still
            // blocks clicks for the next second.
            activity.timestamp = Utils.getCurrentTimeMillis();
            EditText userNameInput = (EditText) ViewUtil.findView(activity, R.id.user_name);
            EditText passwordInput = (EditText) ViewUtil.findView(activity, R.id.password);
            EditText confirmInput = (EditText) ViewUtil.findView(activity, R.id.confirm_password);

            // Whitespace is trimmed, so a password made only of spaces counts as empty.
            String userName = userNameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Both values are trimmed before comparing, so "abc " confirms "abc" and "abc" is what
            // gets registered.
            String confirmPassword = confirmInput.getText().toString().trim();

            // Checks run in order, and only the first failing one shows a toast.
            if (userName.isEmpty())
            {
                RegisterActivity.showToast(activity, "请输入用户名");
            } else if (password.isEmpty())
            {
                RegisterActivity.showToast(activity, "请输入密码");
            } else if (!password.equals(confirmPassword))
            {
                RegisterActivity.showToast(activity, "两次输入的密码不同，请重新输入");
            } else
            {
                // The existing session is logged out with no callback, so nothing here learns
                // whether that logout succeeded before registration starts.
                if (UserSessionManager.getInstance().isLoggedIn())
                {
                    UserSessionManager.getInstance().logout(null);
                }
                UserSessionManager.getInstance().setLoginStatus(1);
                // The login status is set to 1 right before the request, so the state is in place
                // when registerCallback runs.
                UserSessionManager.getInstance().registerAccount(userName, password, activity.registerCallback);
                // Kept on the activity because RegisterCallback reads them to log in once
                // registration succeeds.
                activity.userName = userName;
                activity.password = password;
                // The button stays disabled until a register or login callback enables it again.
                activity.registerButton.setEnabled(false);
                // The text and disabled color make the lock visible, so whatever re-enables the
                // button must restore both as well.
                activity.registerButton.setText("注册中");
                activity.registerButton.setTextColor(activity.getResources().getColor(R.color.disabledText));
                activity.showLoading();
            }
        }
    }
}
