/*
 * Turns a price query response into a result object. parseResponse strips the text up to the first
 * "(" and passes the rest to the parser selected by payType. Both parsers read the return code
 * first and fill the other fields only when it is 0. Any exception becomes code -1 rather than
 * being thrown, so callers check the code instead of catching.
 */
package com.cyvolio.vip.swjsq.vippay;

import com.cyvolio.vip.swjsq.log.Utils;
import org.json.JSONObject;

public class VipPayParser {
	private static final String TAG = VipPayParser.class.getSimpleName();

	private static PriceResult parsePlatinumPrice(StringBuilder content) {
		if (content == null) {
			return null;
		}
		PriceResult result = new PriceResult();
		try {
			JSONObject resultObject = new JSONObject(content.toString());
			Utils.logDebugWithTag(TAG, "-----OpenPlatinumVipPrize result = " + resultObject);
			result.resultCode = resultObject.getInt("ret");
			// prize is read before ret is checked, so a response without it ends as -1 even when
			// ret was nonzero.
			JSONObject prizeObject = resultObject.getJSONObject("prize");
			if (result.resultCode == 0) {
				// Keys "1" through "12" land in prices[0] through prices[11], so prices must hold
				// at least 12 entries.
				for (int i=0; i<12; i++) {
					result.prices[i] = prizeObject.getDouble(String.valueOf(i+1));
				}
				result.flag = resultObject.getInt("flag");
				result.monthPrice = resultObject.getInt("monthprice");
				result.discount = resultObject.getInt("discount");
				result.actPay = resultObject.getInt("actpay");
			} 
		} catch (Exception e) {
			// Values parsed before the exception stay in result; only resultCode records the
			// failure.
			result.resultCode = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Other values of payType return null; response must not be null, as the StringBuilder
	 * constructor rejects it.
	 */
	public static Object parseResponse(String response, int payType) {
		StringBuilder builder = new StringBuilder(response);
		Object result = null;
		// 0: platinum price list, 3: upgrade price; the text before "(" is stripped
		if (payType == 0) {
			// If there is no "(", indexOf gives -1 and the delete removes nothing. For
			// cb({"ret":0}) it leaves {"ret":0}).
			builder.delete(0, builder.indexOf("(")+1);
			result = parsePlatinumPrice(builder);
		} else if (payType == 3) {
			builder.delete(0, builder.indexOf("(")+1);
			result = parseUpgradePrice(builder);
		}
		return result;
	}
	
	private static UpgradePriceInfo parseUpgradePrice(StringBuilder content) {
		if (content == null) {
			return null;
		}
		UpgradePriceInfo result = new UpgradePriceInfo();
		try {
			JSONObject resultObject = new JSONObject(content.toString());
			Utils.logDebugWithTag(TAG, "-----UpgradePlatinumPrice result = " + resultObject);
			result.returnCode = resultObject.getInt("ret");
			// A nonzero code leaves every price and day field at its default of zero.
			if (result.returnCode == 0) {
				result.price = resultObject.getDouble("price");
				result.totalDays = resultObject.getInt("tdays");
				result.flag = resultObject.getInt("flag");
				result.actPay = resultObject.getInt("actpay");
				result.monthDays = resultObject.getInt("mdays");
				result.monthPrice = resultObject.getDouble("mprice");
				result.nextDays = resultObject.getInt("ndays");
				result.nextPrice = resultObject.getDouble("nprice");
			} 
		} catch (Exception e) {
			result.returnCode = -1;
			e.printStackTrace();
		}
		return result;
	}
}
