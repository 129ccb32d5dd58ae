/*
 * Broadcast receiver that starts KeepAliveService whenever it receives any broadcast, without
 * checking the intent's action or extras.
 */
package com.cyvolio.vip.swjsq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAliveReceive extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        //启动Service
        Intent i = new Intent(context, KeepAliveService.class);
        context.startService(i);

    }

}
