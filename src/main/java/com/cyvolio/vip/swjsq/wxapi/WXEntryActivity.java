package com.cyvolio.vip.swjsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.b.b.f.g;
import com.tencent.b.b.h.a_2;
import com.tencent.b.b.h.b_2;
import com.tencent.b.b.h.e;
import com.cyvolio.common.member.MemberManager;

public class WXEntryActivity extends Activity implements b_2 {
    private String appId = "";
    private a_2 api = null;

    private void reportResult(int result, String str, int resCode) {
        MemberManager.getInstance().handleWxLoginResult(result, str, resCode);
    }

    @Override
    public void a(com.tencent.b.b.d.a_2 req) {
    }

    @Override
    public void a(com.tencent.b.b.d.b_2 resp) {
        String msg = "";
        int resCode = -1;
        int result = resp.a;
        // Only a zero status carries a code back; any other status is reported as it came, with an
        // empty message and resCode -1.
        if (resp.a == 0) {
            String wxCode = ((g) resp).e;
            result = 0;
            msg = wxCode;
            resCode = Integer.valueOf(((g) resp).f);
        }

        // Report before finish() so the result is passed on whether or not the status was zero.
        reportResult(result, msg, resCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = e.a(this, this.appId, false);
        this.api.a(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the newest delivery when this activity is reused.
        setIntent(intent);
        this.api.a(intent, this);
    }
}
