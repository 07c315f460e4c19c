package com.mox.ymaz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.utils.HYGameSettings;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 微信回调页: 把微信授权的code交给 HYGameSettings.instance().wxLoginCallBack */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, HYGameAppInfo.getMetaData(this, "GGOD_WX_APPID"), true);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("wechat", "WXEntryActivity onResp, type = " + resp.getType() + ", errCode = " + resp.errCode);
        HYGameWxLoginCallBack cb = HYGameSettings.instance().wxLoginCallBack;
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && cb != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                cb.onLoginSuccess(((SendAuth.Resp) resp).code);
            } else {
                cb.onLoginFail(resp.errStr == null ? String.valueOf(resp.errCode) : resp.errStr);
            }
        }
        finish();
    }
}
