/*
 * OK handler of the unbind confirmation dialog. It reaches the account bound activity through the
 * handler that built the dialog and runs Unbind.delete() in that activity's web view page.
 */
package com.cyvolio.vip.swjsq;

import android.content.DialogInterface;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
    final AccountBoundHandler handler;

    UnbindConfirmListener(AccountBoundHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.webView.loadUrl("javascript:Unbind.delete()");
    }
}
