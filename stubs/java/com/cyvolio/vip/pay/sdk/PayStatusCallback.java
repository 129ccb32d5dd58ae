// Stand-in for the maker's pay SDK: the status of an order of the old purchase page.
package com.cyvolio.vip.pay.sdk;

public interface PayStatusCallback {
    void onPayStatus(String resultStatus, String resultInfo, String resultUrl);
}
