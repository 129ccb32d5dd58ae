// Stand-in for the maker's order SDK: an order of the old purchase page (the stand-in reads nothing from it).
package com.cyvolio.vip.pay.order;

public class OrderRequest {
    public OrderRequest(String userId, String extra, int vasType, int months, String channel,
            String referFrom, int upgradeFlag) {
    }
}
