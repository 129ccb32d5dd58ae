package com.cyvolio.vip.swjsq;

import java.util.TimerTask;

/**
 * TimerTask used to send a keep-alive through the owning service.
 */
class KeepAliveTimerTask extends TimerTask {

    final KeepAliveService owner;
    
    KeepAliveTimerTask(KeepAliveService keepAliveService) {
        owner = keepAliveService;
    }
    
    @Override
    public void run() {
        // java.util.Timer runs this on its own thread, not the main thread.
        owner.sendKeepAlive();
    }
}
