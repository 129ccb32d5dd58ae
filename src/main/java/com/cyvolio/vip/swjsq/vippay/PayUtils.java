/*
 * Turns a member type and the session user into the codes that a payment order or a price query
 * needs. getPayType holds the core rule. buildOrderRequest and queryPrice both turn its answer
 * into an upgrade flag, 1 for UPGRADE_SUPER and 0 otherwise, and getVasType picks the service
 * code. queryPrice passes the raw reply to a ResponseHandler, which parses it and reports back
 * through the given PayCallback.
 */
package com.cyvolio.vip.swjsq.vippay;

import com.cyvolio.vip.pay.order.OrderRequest;
import com.cyvolio.vip.pay.order.WeixinInstallChecker;
import com.cyvolio.vip.swjsq.MemberInfo;
import com.cyvolio.vip.swjsq.UserSessionManager;
import com.cyvolio.vip.swjsq.log.Utils;

public class PayUtils {
	
	private static final String TAG = PayUtils.class.getSimpleName();
	
	/**
	 * The result is 204 whenever no user is logged in; otherwise it follows the rule stated below.
	 * For example, vipType 2 for a user who is not VIP stays 204, while vipType 5 gives 5.
	 */
	public static int getVasType(int vipType) {
        int vasType = 204;
        if(UserSessionManager.getInstance().isLoggedIn()) {
            MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
            // 非其它账号且类型非 0 时取 5，类型 1-4 还要求已是会员
            if(!user.isOtherAccount() && vipType != 0
                    && (vipType != 1 && vipType != 2 && vipType != 3 && vipType != 4 || user.isVip())) {
                vasType = 5;
            }
        }
        return vasType;
	}
	
	public static OrderRequest buildOrderRequest(long userId, int months, int vipType, String referFrom) {
		// The order's upgrade flag is 1 only when getPayType returns UPGRADE_SUPER.
		final int type = getPayType(vipType) == PayType.UPGRADE_SUPER ? 1 : 0;
		// The user id is sent as a string, the second argument is empty, and the channel string is
		// fixed.
		return new OrderRequest(String.valueOf(userId), "", getVasType(vipType), months, "kuainiao_android", referFrom, type);
	}
	
	  public static void queryPrice(String userId, int vipType, PayCallback callback) {
          final int type = getPayType(vipType) == PayType.UPGRADE_SUPER ? 1 : 0;
          final int vasType = getVasType(vipType);

          // This parse mode goes to ResponseHandler, which passes it to
          // VipPayParser.parseResponse: 3 for an upgrade price, 0 otherwise.
          int payType = type == 1 ? 3 : 0;
          Utils.logDebugWithTag(TAG, "----queryPrice : type = " + type + ", vasType = " + vasType);
          WeixinInstallChecker.queryPrice(userId, "", type, vasType, new ResponseHandler(payType, callback));
	  }
	
	/**
	 * Returns RENEW for type 5 or an other-account user, and UPGRADE_SUPER for types 1 to 4 when
	 * the user exists and is VIP. Every other case gives OPEN_KUAINIAO, including a null user with
	 * type 1 to 4 and types outside 0 to 5.
	 */
	public static PayType getPayType(int vipType) {
		PayType result = PayType.OPEN_KUAINIAO; 
		MemberInfo user = UserSessionManager.getInstance().getCurrentUser();
		// This test comes first, so an other-account user gets RENEW for any type, even 0.
		if (vipType == 5 ||
                (user != null && user.isOtherAccount())) {
            result = PayType.RENEW;
        } else if (vipType == 0) {
			result = PayType.OPEN_KUAINIAO;
		} else if (vipType == 1 || vipType == 2 || vipType == 3 || vipType == 4) {
			if (user == null || !user.isVip()){
				result = PayType.OPEN_KUAINIAO;
			}else
			result = PayType.UPGRADE_SUPER;
		}
		return result;
	}
	
	/**
	 * 是否是升级类型
	 * */
	public static boolean isUpgradeType(int vipType) {
		return getPayType(vipType) == PayType.UPGRADE_SUPER;
	}

}
