/*
 * Turns numbered messages into UI work on the account unbinding activity; messages 0 and 1 come
 * from AccountBoundJsBridge. Message 0 shows a confirm dialog. Message 1 reports the unbind
 * result. Message 2 swaps the web view for the unbound layout, and message 3 loads a URL into the
 * web view.
 */
package com.cyvolio.vip.swjsq;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvolio.vip.swjsq.log.Utils;

class AccountBoundHandler extends Handler {
    final AccountBoundActivity activity;

    AccountBoundHandler(AccountBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            final String message = (String) msg.obj;
            // The dialog body is the text the page passed to showDialog; OK runs
            // UnbindConfirmListener, while Cancel has no listener and only dismisses the dialog.
            new AlertDialog.Builder(activity)
            .setTitle("解绑账号")
            .setMessage(
                    message)
                    .setPositiveButton("确定", new UnbindConfirmListener(this))
                    .setNegativeButton("取消", null).show();
            break;

        case 1:
            int error = msg.arg1;
            String eMsg = (String) msg.obj;
            // An error code of 0 counts as success and sets result code 103 for the screen that
            // started this activity; the toast with the page's message is shown for every code.
            if (error == 0) {
                activity.setResult(103);
            }

            Utils.logDebugWithTag(AccountBoundActivity.tag,
                    "AccountBoundActivity.java->error:" + error + "---"
                            + eMsg);
            activity.showToast(eMsg);
            break;
        case 2:
            activity.webView.setVisibility(View.GONE);
            activity.unboundLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            String url = (String) msg.obj;
            activity.webView.loadUrl(url);
            break;
        default:
            break;
        }
    }
}
