/*
 * Handles a callback from WeChat. onCreate creates an API object for APP_ID, registers the app,
 * and passes the launching intent to handleIntent with this activity as the event handler. It then
 * finishes at once. A response delivered to onResp is shown as a long toast, with the message
 * chosen from the response's result code.
 */
package com.dravivan.saprotan.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dravivan.org.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //注册设备时应用的appid

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        setContentView(R.layout.send_to_wx);
        api.registerApp(APP_ID);

        api.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Returns the current time in milliseconds as text, with type in front of it when type is not
     * null; for example, type "img" at 1700 ms gives "img1700", and null gives "1700".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Three known codes map to the deny, cancel and success messages; any other code falls to
        // the unknown message.
        int result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReq(BaseReq req) {
    }
}
