// Stand-in for the maker's pay SDK: a price query.
package com.cyvolio.common.pay.request;

public class QueryRequest {
    public int userId;
    public String extra;
    public int upgradeFlag;
    public int payType;
}
