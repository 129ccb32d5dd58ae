/*
 * Passes every message to the owning SpeedupPanelView's handleAnimationMessage, which runs its arc
 * animation steps.
 */
package com.cyvolio.vip.swjsq.view;

import android.os.Handler;
import android.os.Message;

class PanelMessageHandler extends Handler {

    final SpeedupPanelView viewRef;

    PanelMessageHandler(SpeedupPanelView view) {
        viewRef = view;
    }

    @Override
    public void handleMessage(Message msg) {
        viewRef.handleAnimationMessage(msg);
    }

}
