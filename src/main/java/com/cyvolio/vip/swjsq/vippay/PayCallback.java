package com.cyvolio.vip.swjsq.vippay;

/**
 * side is 0 with a parsed object, or 1 with null.
 */
public interface PayCallback {
	
	public void onResult(Object object, int side);

}
