package com.cydanex.meitu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydanex.meitu.application.MyApp;
import com.cydanex.meitu.receiver.WxAuthResultReceiver;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat calls this screen back with its reply. A sign-in reply is broadcast to the login screen's
 * WxAuthResultReceiver (the code on success), then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that is not WeChat's reply leaves nothing to wait for.
        if (!MyApp.wxApi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!MyApp.wxApi.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            Intent intent = new Intent();
            // Only this app's receivers get it: the login screen registers without export.
            intent.setPackage(getPackageName());
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    intent.setAction(WxAuthResultReceiver.ACTION_WX_AUTH_SUCCESS);
                    intent.putExtra(WxAuthResultReceiver.EXTRA_CODE, ((SendAuth.Resp) baseResp).code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.setAction(WxAuthResultReceiver.ACTION_WX_AUTH_CANCEL);
                    break;
                default:
                    intent.setAction(WxAuthResultReceiver.ACTION_WX_AUTH_FAILED);
                    break;
            }
            sendBroadcast(intent);
        }
        finish();
    }
}
