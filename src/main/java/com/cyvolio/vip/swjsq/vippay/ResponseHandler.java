package com.cyvolio.vip.swjsq.vippay;

import android.text.TextUtils;

import com.cyvolio.vip.pay.order.RequestCallback;

/**
 * Calls back with status 1 and null for empty or unparsable data, and with status 0 and the parsed
 * object otherwise.
 */
final class ResponseHandler implements RequestCallback {
    final PayCallback callback;
    final int payType;

    ResponseHandler(int payType, PayCallback callback) {
        this.payType = payType;
        this.callback = callback;
    }

    @Override
    public void onResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            callback.onResult(null, 1);
            return;
        }
        Object object = VipPayParser.parseResponse(data, payType);
        if (object == null) {
            callback.onResult(null, 1);
            return;
        }
        callback.onResult(object, 0);
    }

}
