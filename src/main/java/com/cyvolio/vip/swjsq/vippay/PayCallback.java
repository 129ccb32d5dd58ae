package com.cyvolio.vip.swjsq.vippay;

/**
 * status is 0 with a parsed object, or 1 with null.
 */
public interface PayCallback {
	
	public void onResult(Object result, int status);

}
