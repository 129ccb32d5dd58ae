// Stand-in for the maker's pay SDK: an Alipay payment request.
package com.cyvolio.common.pay.request;

import com.cyvolio.common.pay.PayResultListener;

public class AlipayRequest {
    public int userId;
    public PayResultListener listener;
    public String extra;
    public int payType;
    public int months;
    public String channel;
    public String referFrom;
    public int upgradeFlag;
}
