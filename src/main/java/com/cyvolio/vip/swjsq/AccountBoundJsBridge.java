/*
 * Exposes methods to JavaScript in the unbinding web page. Each method packs its arguments into a
 * handler message, because bridge calls arrive off the UI thread and the view work must run in
 * AccountBoundHandler.
 */
package com.cyvolio.vip.swjsq;

import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

class AccountBoundJsBridge {
    final AccountBoundActivity activity;

    AccountBoundJsBridge(AccountBoundActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showDialog(String message) {
        Log.i("kuainiao_hand", "showdialog");
        Message msg = activity.handler
                .obtainMessage(0);
        msg.obj = message;
        activity.handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void userAccountUnbind(int error, String eMsg) {
        Message msg = activity.handler.obtainMessage(1);
        // The error code goes in arg1 and the text in obj, which is where case 1 of the handler
        // reads them.
        msg.arg1 = error;
        msg.obj = eMsg;
        activity.handler.sendMessage(msg);
    }
}
