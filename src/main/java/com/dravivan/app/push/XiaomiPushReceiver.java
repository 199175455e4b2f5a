package com.dravivan.app.push;

import android.content.Context;

import com.dravivan.sdklib.yueyunsdk.YueyunPush;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.d;

import java.util.List;

/**
 * Takes the registration id that Xiaomi's push service gives this device when the app registers;
 * the SDK reports it after a login when it is new.
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        if (d.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && arguments != null && !arguments.isEmpty()) {
            YueyunPush.handleGetXiaomiToken(arguments.get(0));
        }
    }
}
