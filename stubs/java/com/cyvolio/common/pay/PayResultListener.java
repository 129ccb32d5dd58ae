// Stand-in for the maker's pay SDK: the listener that receives every PayManager answer.
package com.cyvolio.common.pay;

public interface PayResultListener {
    void onPayStarted(int resultCode, String resultInfo, Object resultDatas, int payType);

    void onAlipayResult(int resultCode, String resultInfo, Object resultDatas, int side);

    void onPayCancelled(int resultCode, String resultInfo, Object resultDatas, int side);

    void onPriceQueried(int resultCode, String resultInfo, Object resultDatas, int side, String strDatas);

    void onWeixinResult(int resultCode, String resultInfo, Object resultDatas, int side);
}
