/*
 * Receives the WeChat OpenSDK callback after a payment and forwards its outcome to PayManager.
 * Intents arriving through onCreate or onNewIntent go to handleIntent, which calls back into
 * onResp; onResp logs the status, forwards matching responses and finishes. The api field created
 * in onCreate is reused by onNewIntent.
 */
package com.cyvolio.vip.swjsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvolio.common.log.Logger;
import com.cyvolio.common.pay.PayManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api = null;

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.log("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        // Only a response whose getType() returns 5 is forwarded to PayManager; every other response is
        // just logged before closing.
        if (resp.getType() == 5) {
            // extData must hold the serial number as decimal text, e.g. "12" gives 12; other text
            // throws NumberFormatException before PayManager is called.
            int serialNum = Integer.valueOf(((PayResp) resp).extData);
            PayManager.getInstance().handleWxPayResult(serialNum, resp.errCode);
        }
        // Reached for every response type, so the activity closes whether or not anything was
        // forwarded.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, "");
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }
}
