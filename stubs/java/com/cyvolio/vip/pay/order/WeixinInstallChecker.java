// Stand-in for the maker's order SDK (old purchase page): orders answer "not paid", and the price
// query answers from a small price table, in the reply format the app's VipPayParser reads.
package com.cyvolio.vip.pay.order;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.common.member.AccountStore;
import com.cyvolio.vip.pay.sdk.PayStatusCallback;

public class WeixinInstallChecker {
    // Price for 1..12 months, by vasType: 5 (super member) and 204 (other plans).
    private static final int[] PRICES_5 = {30, 60, 90, 120, 150, 176, 200, 220, 240, 260, 280, 300};
    private static final int[] PRICES_204 = {15, 30, 45, 60, 75, 88, 100, 110, 120, 130, 140, 150};

    public WeixinInstallChecker(Activity activity, OrderRequest request) {
    }

    /** WeChat order of the old page: no callback exists, nothing happens. */
    public void start() {
    }

    /** Alipay order of the old page: answers "6001" (not paid). */
    public void start(int payType, final PayStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayStatus("6001", "支付未完成", "");
            }
        });
    }

    public static void queryPrice(String userId, String extra, int upgradeFlag, int vasType,
            final RequestCallback callback) {
        final String text = upgradeFlag == 1 ? upgradeReply(userId) : priceReply(vasType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(text);
            }
        });
    }

    private static String priceReply(int vasType) {
        int[] prices = vasType == 5 ? PRICES_5 : PRICES_204;
        StringBuilder sb = new StringBuilder("cb({\"ret\":0,\"prize\":{");
        for (int i = 0; i < 12; i++) {
            sb.append(i == 0 ? "" : ",").append('"').append(i + 1).append("\":").append(prices[i]);
        }
        sb.append("},\"flag\":0,\"monthprice\":").append(prices[0])
                .append(",\"discount\":0,\"actpay\":0})");
        return sb.toString();
    }

    /**
     * Upgrade to the super plan for the days the account's membership has left: the difference of
     * the two monthly prices, per day. No days left: ret 1 (nothing to upgrade).
     */
    private static String upgradeReply(String userId) {
        int days = AccountStore.daysLeft(userId);
        if (days <= 0) {
            return "{\"ret\":1}";
        }
        int monthPrice = PRICES_5[0] - PRICES_204[0];
        double price = Math.round(days * monthPrice * 10 / 30.0) / 10.0;
        return "{\"ret\":0,\"price\":" + price + ",\"tdays\":" + days + ",\"flag\":0,\"actpay\":0,"
                + "\"mdays\":30,\"mprice\":" + monthPrice + ",\"ndays\":0,\"nprice\":0}";
    }
}
