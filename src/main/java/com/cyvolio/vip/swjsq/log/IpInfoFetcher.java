/*
 * Looks up the device's public IP and its location from the Taobao IP service over HTTP, and hands
 * the result to registered callbacks. A single eagerly built instance holds the callback list.
 * Each addCallback starts a new thread whose run builds a fresh IpInfo, fills it with fetchIpInfo,
 * and notifies every callback registered so far, so earlier callbacks are notified again on each
 * later registration.
 */
package com.cyvolio.vip.swjsq.log;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class IpInfoFetcher implements Runnable {
	private final String tag = "IPWebService";
	private List<IpInfoCallback> callbacks = new CopyOnWriteArrayList<IpInfoCallback>();

	private static IpInfoFetcher instance = new IpInfoFetcher();

	private IpInfoFetcher() {
	}

	public static IpInfoFetcher getInstance() {
		return instance;
	}

	/**
	 * Returns ip(country area区 region city isp) and sets ipInfo's fields only when the reply is
	 * HTTP 200 with code "0". Otherwise it returns "" and leaves those fields unchanged.
	 */
	public String fetchIpInfo(IpInfo ipInfo) {
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader in = null;
		String ipInfoStr = "";
		try {
			URL url = new URL(
					"http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(30 * 1000);
			Log.i("getResponseCode", "getResponseCode");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.i("getResponseCode", "getResponseCode OK");
				is = con.getInputStream();
				in = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine + "\n");
				}
				JSONObject jo = new JSONObject(sb.toString());
				String code = jo.getString("code");
				if (code.equals("0")) {
					JSONObject data = jo.getJSONObject("data");
					ipInfoStr = data.getString("ip") + "("
							+ data.getString("country") + data.getString("area")
							+ "区" + data.getString("region") + data.getString("city")
							+ data.getString("isp") + ")";
					Log.i(tag, "您的IP地址是：" + ipInfoStr);

					ipInfo.ip = data.getString("ip");
					// When region and city match, the city is written only once: with region and
					// city both R and isp P, the address is RP, not RRP.
					if (data.getString("region").equals(data.getString("city")))
					{
						ipInfo.address = data.getString("city") + data.getString("isp");
					}
					else
					{
						ipInfo.address = data.getString("region") + data.getString("city") + data.getString("isp");
					}
				}

				is.close();
				in.close();
			}
			con.disconnect();
		} catch (Exception e) {
			try {
				is.close();
				in.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			con.disconnect();
			e.printStackTrace();
			return "";
		}
		return ipInfoStr;
	}

	public void addCallback(IpInfoCallback client) {
		// A null client is not registered, but it still starts a fetch.
		if (client != null)
			callbacks.add(client);
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		try {
			IpInfo ipInfo = new IpInfo(this);
			fetchIpInfo(ipInfo);
			// The iterator works on a snapshot of the copy-on-write list, so a callback added by
			// another thread during this loop is not notified by it.
			for (Iterator<IpInfoCallback> it = callbacks.iterator(); it.hasNext();) {
				it.next().onIpInfoReceived(ipInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
