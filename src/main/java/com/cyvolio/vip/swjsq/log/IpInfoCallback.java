/*
 * Receives the filled IpInfo on the thread that IpInfoFetcher starts.
 */
package com.cyvolio.vip.swjsq.log;

public interface IpInfoCallback {
	void onIpInfoReceived(IpInfo ipInfo);
}
