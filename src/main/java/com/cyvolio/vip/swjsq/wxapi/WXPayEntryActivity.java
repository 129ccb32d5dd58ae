package com.cyvolio.vip.swjsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.b.b.g.c;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.b_2;
import com.tencent.b.b.h.e;
import com.cyvolio.common.log.Logger;
import com.cyvolio.common.pay.PayManager;

public class WXPayEntryActivity extends Activity implements b_2 {
    private a_2 api = null;

    @Override
    public void a(com.tencent.b.b.d.a_2 req) {
    }

    @Override
    public void a(com.tencent.b.b.d.b_2 resp) {
        Logger.log("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);
        // Only a response whose a() returns 5 is forwarded to PayManager; every other response is
        // just logged before closing.
        if (resp.a() == 5) {
            int serialNum = Integer.valueOf(((c) resp).g);
            PayManager.getInstance().handleWxPayResult(serialNum, resp.a);
        }
        finish();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = e.a(this, "");
        this.api.a(getIntent(), this);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() matching the newest delivery when this activity is reused.
        setIntent(intent);
        this.api.a(intent, this);
    }
}
