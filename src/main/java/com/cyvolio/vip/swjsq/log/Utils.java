/*
 * Static helpers for classifying the active network, downloading and parsing a help-node XML
 * config with a local-file fallback, formatting sizes, storing long values in shared preferences
 * and recycling bitmaps. Loading the class sets LogConfig's level to off. The logging methods at
 * the end have empty bodies, so exceptions passed to them here produce no output.
 */
package com.cyvolio.vip.swjsq.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvolio.vip.swjsq.KeyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {

	static {
		LogConfig.setLevel(LogLevel.LOG_LEVEL_OFF);
	}

	/**
	 * Returns 0 when there is no active network or any call throws; otherwise it returns
	 * classifyNetwork of the active network's subtype and type name.
	 */
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager.getActiveNetworkInfo() != null) {
				return classifyNetwork(connectivityManager
						.getActiveNetworkInfo().getSubtype(),
						connectivityManager.getActiveNetworkInfo()
								.getTypeName());
			}
		} catch (Exception ex) {
			logException(ex);
		}
		return 0;
	}

	/**
	 * Known cellular subtypes map to 2, 3 or 4: for example, EDGE gives 2, HSPA gives 3 and LTE
	 * gives 4. Any other subtype gives 5 if the type name is exactly "WIFI" and -1 otherwise;
	 * typeName must be non-null to reach that test.
	 */
	public static int classifyNetwork(int networkType, String typeName) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return 2;

		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return 3;

		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			if (typeName.equals("WIFI")) {
				return 5;
			} else {
				return -1;
			}
		}
	}

	private static int launchCount = 0;
	private static String cachedChannel = null;
	private static String cachedVersion = null;
	private static String cachedAppId = null;

	private static int bootCount = 0;
	private static String cachedToken = null;

	public static String userAgent = null;
	public static int lastNetworkType = -1;
	public static int lastSignal = -1;

	public static String deviceName = null;

	/**
	 * Returns null if the file cannot be opened or its parse fails; try-with-resources closes the
	 * stream either way.
	 */
	public static List<KeyValue> loadHelpNodes(String configFileName) {
		try (FileInputStream fis = new FileInputStream(configFileName)) {
			return parseHelpNodes(fis);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Each help_node becomes one KeyValue. A missing node_name or node_value leaves that field
	 * unset, and so does one with no text child.
	 */
	public static List<KeyValue> parseHelpNodes(InputStream inputStream) {
		List<KeyValue> nodeInfos = new ArrayList<KeyValue>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// refuse DOCTYPE declarations where the parser supports it
			try {
				// Where the parser lacks this feature, the exception is ignored and parsing goes
				// on with its default DOCTYPE handling.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignore) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element element = doc.getDocumentElement();
			// getElementsByTagName matches help_node elements at any depth under the root, not
			// only direct children.
			NodeList helpNodes = element.getElementsByTagName("help_node");
			for (int i = 0; i < helpNodes.getLength(); i++) {
				KeyValue nodeInfo = new KeyValue();
				Node helpNode = helpNodes.item(i);
				NodeList children = helpNode.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node node = children.item(j);
					// Skips empty elements and also the whitespace text nodes between child
					// elements, which have no children of their own.
					if (node.getFirstChild() == null) {
						continue;
					}
					String nodeName = node.getNodeName();
					if (nodeName.equals("node_name")) {
						// Only the first child's text is kept, so text split across several child
						// nodes keeps just its first piece.
						nodeInfo.key = node.getFirstChild().getNodeValue();
					} else if (nodeName.equals("node_value")) {
						nodeInfo.value = node.getFirstChild().getNodeValue();
					}
				}
				nodeInfos.add(nodeInfo);
			}
		} catch (Exception e) {
			Log.e("swjsq", e.getMessage());
			return null;
		}
		return nodeInfos;
	}

	/**
	 * Saves the reply to swjsq_helpnode_config_v2.xml under external storage and parses that file.
	 * On a non-200 status or any exception it parses whatever copy is already there, and returns
	 * null if none can be read.
	 */
	public static List<KeyValue> downloadHelpNodes(String url) {
		String sdPath = getSdcardPath();
		// Adds a trailing slash if needed, so a root of /sdcard gives
		// /sdcard/swjsq_helpnode_config_v2.xml.
		if (!sdPath.endsWith("/"))
			sdPath = sdPath + "/";
		String fileName = sdPath + "swjsq_helpnode_config_v2.xml";
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient
					.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is written to a .part file and renamed only after the whole stream is
				// read, so a broken download does not overwrite the saved file.
				File partFile = new File(fileName + ".part");
				try (InputStream inputStream = httpResponse.getEntity().getContent();
						FileOutputStream fileOutputStream = new FileOutputStream(
						partFile)) {
					byte[] buf = new byte[4096];
					int readBytes;
					while ((readBytes = inputStream.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, readBytes);
					}
				}
				partFile.renameTo(new File(fileName));
			} else {
				// Thrown only to take the same fallback path as a network error.
				throw new Exception("network not reach");
			}

			return loadHelpNodes(fileName);

		} catch (Exception e) {
			return loadHelpNodes(fileName);
		} finally {
			// Runs after either return and releases the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Treats size as kilobytes: 512 gives "512K", 1536 gives "1.5M" and 2048 gives "2M", because
	 * the 0.# pattern drops a zero fraction.
	 */
	public static String formatSize(long size) {
		double sizeDecimal = size;
		DecimalFormat df = new DecimalFormat("0.#");
		if (sizeDecimal >= 1024) {
			return String.format("%1$sM", df.format(sizeDecimal / 1024));
		}
		return String.format("%1$sK", df.format(sizeDecimal));
	}

	public static String getSimpleClassName(Class clz) {
		return clz.getSimpleName();
	}

	/**
	 * Reads from the MESSAGE_CONTROLLER_PREFERENCES file through the application context and
	 * returns 0 for a missing key. This method and putLongPref are synchronized on the Utils
	 * class, so they never run at the same time.
	 */
	public static synchronized long getLongPref(Context context, String key) {
		Context appContext = context.getApplicationContext();
		SharedPreferences preferences = appContext.getSharedPreferences(
				"MESSAGE_CONTROLLER_PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getLong(key, 0);
	}

	public static synchronized void putLongPref(Context context, String key,
			long value) {
		SharedPreferences prefs_data = context.getApplicationContext()
				.getSharedPreferences("MESSAGE_CONTROLLER_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs_data.edit();
		editor.putLong(key, value);
		// commit writes to storage on the calling thread before returning.
		editor.commit();
	}

	/**
	 * Ignores null and already recycled bitmaps, so a second call on the same bitmap does nothing.
	 */
	public static void recycleBitmap(Bitmap bm) {
		if (bm == null) {
			return;
		} else {
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

	public static void logDebugWithTag(String tag, String message) {
	}

	public static void logInfoWithTag(String tag, String message) {
	}

	public static void logWarnWithTag(String tag, String message,
			Throwable throwable) {
	}

	public static void logErrorWithTag(String tag, String message,
			Throwable throwable) {
	}

	public static void logDebug(String message) {
	}

	public static void logException(Exception exception) {
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

}
