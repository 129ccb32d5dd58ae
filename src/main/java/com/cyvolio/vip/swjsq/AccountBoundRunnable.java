package com.cyvolio.vip.swjsq;

import android.os.Message;

/**
 * Checks the URL status for the token off the handler's thread and reports back through the
 * handler.
 */
class AccountBoundRunnable implements Runnable
{
    final AccountBoundActivity activity;
    final String token;

    AccountBoundRunnable(AccountBoundActivity activity, String token)
    {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run()
    {
        Message msg = activity.handler.obtainMessage();
        int status = activity.checkUrlStatus(token);
        // Only status 200 sends what 3 with the token. Every other status sends what 2 without it.
        if (status == 200)
        {
            msg.what = 3;
            msg.obj = token;
        } else
        {
            msg.what = 2;
        }
        activity.handler.sendMessage(msg);
    }
}
