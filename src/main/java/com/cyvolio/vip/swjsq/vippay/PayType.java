/*
 * Payment kinds that PayUtils.getPayType chooses between for a member type.
 */
package com.cyvolio.vip.swjsq.vippay;

public enum PayType {
	
	OPEN_KUAINIAO,
	
	UPGRADE_SUPER,
	
	RENEW

}
