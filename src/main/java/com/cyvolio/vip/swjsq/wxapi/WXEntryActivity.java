/*
 * Receives the WeChat OpenSDK callback for an authorization request and hands its outcome to
 * MemberManager. onCreate and onNewIntent each pass the launching intent to the SDK's handleIntent
 * with this activity as handler, which leads to onResp; onResp pulls out the code and state,
 * reports them and closes the activity. The api field is created in onCreate and reused by
 * onNewIntent, so onNewIntent relies on onCreate having run first.
 */
package com.cyvolio.vip.swjsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvolio.common.member.MemberManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String appId = "";
    private IWXAPI api = null;

    private void reportResult(int result, String authCode, int state) {
        MemberManager.getInstance().handleWxLoginResult(result, authCode, state);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        String authCode = "";
        int state = -1;
        int result = resp.errCode;
        // Only a zero status carries a code back; any other status is reported as it came, with an
        // empty code and state -1.
        if (resp.errCode == 0) {
            // A zero status is taken to mean the response is a SendAuth.Resp; the cast fails
            // otherwise.
            authCode = ((SendAuth.Resp) resp).code;
            result = 0;
            // The state text is parsed as a decimal int, e.g. "7" gives 7; non-numeric text throws
            // NumberFormatException, so nothing is reported.
            state = Integer.valueOf(((SendAuth.Resp) resp).state);
        }

        reportResult(result, authCode, state);
        // The activity closes once the result has been handed off.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, this.appId, false);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }
}
