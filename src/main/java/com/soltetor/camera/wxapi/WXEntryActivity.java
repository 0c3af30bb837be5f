package com.soltetor.camera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.syveren.common.util.EventManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns the reply to LoginActivity's SendAuth request here (the SDK's entry activity,
 * <package>.wxapi.WXEntryActivity); the reply goes on to LoginActivity as the event "wechatLogin".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
        // Closes at once; it has no screen and only passes the reply on.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login replies are forwarded; other replies are dropped.
        if (resp instanceof SendAuth.Resp) {
            EventManager.getInstance().notify(resp, "wechatLogin");
        }
    }
}
