package com.dravivan.app.push;

import android.content.Context;
import android.os.Bundle;

import com.dravivan.sdklib.yueyunsdk.YueyunPush;
import com.huawei.hms.support.api.push.PushReceiver;

/**
 * Takes the push token that Huawei's push service gives this device; the SDK reports it after a
 * login when it is new.
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        YueyunPush.handleGetHuaweiToken(token);
    }
}
