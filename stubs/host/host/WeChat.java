package host;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat app on the device: answers the game's login (auth) request through the WeChat SDK's own
 * channel, which starts the app's wxapi.WXEntryActivity, as WeChat does once its user agreed or cancelled.
 */
public final class WeChat {

    private WeChat() {
    }

    /** WeChat's answer to the auth request: the one-time code of the user who agreed, or null when the user cancelled. */
    public static void answer(Context game, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.errStr = code == null ? "用户取消" : null;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = game.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }
}
