/*
 * Callback invoked once the keep-alive service is bound and ready to take commands.
 */
package com.cyvolio.vip.swjsq;

public interface IServiceInitListener {
    public void onInit();
}
