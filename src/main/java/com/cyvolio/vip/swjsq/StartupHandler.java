/*
 * Handles startup messages on the handler's thread: what 1 moves on with jumpToBandwidth, and
 * every other code is ignored.
 */
package com.cyvolio.vip.swjsq;

import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler
{
    final StartupActivity activity;

    StartupHandler(StartupActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                activity.jumpToBandwidth();
                break;
        }
    }
}
