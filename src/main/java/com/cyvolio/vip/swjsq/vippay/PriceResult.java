/*
 * A price query result; callers read only indexes 0 to 11 of prices.
 */
package com.cyvolio.vip.swjsq.vippay;

import java.io.Serializable;

public class PriceResult implements Serializable {
	
	public int monthPrice;
	public int actPay;
	public int discount;
	public int resultCode;
	
	public int flag;
	
	public double[] prices = new double[13];

}
