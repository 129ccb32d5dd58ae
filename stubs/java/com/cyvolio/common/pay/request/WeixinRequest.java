// Stand-in for the maker's pay SDK: a WeChat payment request.
package com.cyvolio.common.pay.request;

import com.cyvolio.vip.pay.order.PayEnv;

public class WeixinRequest {
    public PayEnv env;
    public int userId;
    public String extra;
    public int payType;
    public int months;
    public String channel;
    public String referFrom;
    public int upgradeFlag;
}
