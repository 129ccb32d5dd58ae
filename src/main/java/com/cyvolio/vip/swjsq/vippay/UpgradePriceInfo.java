package com.cyvolio.vip.swjsq.vippay;

import java.io.Serializable;

/**
 * Fields after returnCode are filled only when it is 0; -1 marks a parse failure.
 */
public class UpgradePriceInfo implements Serializable {
    public int returnCode; //  ret
    
    public double price; //  price
    public int totalDays; //  tdays
    public int flag; //  flag
    public int actPay; //  actpay
    public int monthDays; //  mdays
    public double monthPrice; //  mprice
    public int nextDays; //  ndays
    public double nextPrice; //  nprice
}
