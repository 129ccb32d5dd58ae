package com.cyvolio.vip.swjsq.vippay;

import java.io.Serializable;

/**
 * prices has 13 slots. The pages read only indexes 0 to 11.
 */
public class PriceResult implements Serializable {
	
	public int amount;
	public int count;
	public int flag;
	public int resultCode;
	
	public int vasType;
	
	public double[] prices = new double[13];

}
