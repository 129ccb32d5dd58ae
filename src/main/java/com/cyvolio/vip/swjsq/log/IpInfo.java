/*
 * Holds the ip and address that IpInfoFetcher fills in, and that fetcher.
 */
package com.cyvolio.vip.swjsq.log;

public class IpInfo {
	public String ip;
	public String address;
	final IpInfoFetcher fetcher;

	public IpInfo(IpInfoFetcher fetcher) {
		this.fetcher = fetcher;
	}
}
