// Stand-in for the maker's pay SDK: payments answer "not paid" (never resultCode 0) unless a test
// called setPaid(true); price queries answer from the small price table of the old order SDK
// stand-in. Every answer goes to each listener added with addListener, on the main looper.
package com.cyvolio.common.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.common.pay.request.AlipayRequest;
import com.cyvolio.common.pay.request.QueryRequest;
import com.cyvolio.common.pay.request.WeixinRequest;
import com.cyvolio.vip.pay.order.RequestCallback;
import com.cyvolio.vip.pay.order.WeixinInstallChecker;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    private final List<PayResultListener> listeners = new ArrayList<PayResultListener>();
    private volatile boolean paid;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** Test-only hook: while true, payments answer 0 (paid). */
    public void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void init(Context context, int appId, String version, String peerId) {
    }

    public void addListener(PayResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    public void pay(AlipayRequest request, String tag) {
        answer(request, false);
    }

    public void pay(WeixinRequest request, String tag) {
        answer(request, true);
    }

    private void answer(Object request, final boolean weixin) {
        lastPayRequest = request;
        final boolean ok = paid;
        post(new Runnable() {
            @Override
            public void run() {
                for (PayResultListener l : snapshot()) {
                    if (weixin) {
                        l.onWeixinResult(ok ? 0 : -1, ok ? "支付成功" : "支付未完成", null, 0);
                    } else {
                        l.onAlipayResult(ok ? 0 : -1, ok ? "支付成功" : "支付未完成", null, 0);
                    }
                }
            }
        });
    }

    public void query(QueryRequest request, String tag) {
        if (failNextQuery) {
            failNextQuery = false;
            post(new Runnable() {
                @Override
                public void run() {
                    for (PayResultListener l : snapshot()) {
                        l.onPriceQueried(-1, "查询失败", null, 0, null);
                    }
                }
            });
            return;
        }
        // The old SDK's price query posts its answer on the main looper; hand it to every listener.
        WeixinInstallChecker.queryPrice(String.valueOf(request.userId), request.extra,
                request.upgradeFlag, request.payType, new RequestCallback() {
                    @Override
                    public void onResponse(String data) {
                        for (PayResultListener l : snapshot()) {
                            l.onPriceQueried(0, "", null, 0, data);
                        }
                    }
                });
    }

    /** WeChat's answer to a payment: checked like any payment, so unpaid unless a test set it paid. */
    public void handleWxPayResult(int serialNum, final int errCode) {
        final boolean ok = paid && errCode == 0;
        post(new Runnable() {
            @Override
            public void run() {
                for (PayResultListener l : snapshot()) {
                    l.onWeixinResult(ok ? 0 : -1, ok ? "支付成功" : "支付未完成", null, 0);
                }
            }
        });
    }

    private List<PayResultListener> snapshot() {
        return new ArrayList<PayResultListener>(listeners);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // Test-only hooks, called only by tests.
    private volatile boolean failNextQuery;
    private volatile Object lastPayRequest;

    /** Test-only hook: the next price query fails (resultCode -1, no data). */
    public void failNextQuery() {
        failNextQuery = true;
    }

    /** Test-only hook: the last AlipayRequest or WeixinRequest handed to pay. */
    public Object lastPayRequest() {
        return lastPayRequest;
    }
}
