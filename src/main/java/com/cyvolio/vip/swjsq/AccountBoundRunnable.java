package com.cyvolio.vip.swjsq;

import android.os.Message;

/**
 * Checks the URL's status off the handler's thread and reports back through the handler.
 */
class AccountBoundRunnable implements Runnable
{
    final AccountBoundActivity activity;
    final String url;

    AccountBoundRunnable(AccountBoundActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run()
    {
        Message msg = activity.handler.obtainMessage();
        int status = activity.checkUrlStatus(url);
        // Only status 200 sends what 3 with the URL. Every other status sends what 2 without it.
        if (status == 200)
        {
            msg.what = 3;
            msg.obj = url;
        } else
        {
            msg.what = 2;
        }
        activity.handler.sendMessage(msg);
    }
}
