package com.dravivan.commonlibs.helper;

import android.content.Context;
import android.content.Intent;

import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

/**
 * After a logout: closes every open screen and opens the login screen, as Settings does.
 */
public final class LoginHelper {
    /** Code of "this account logged in elsewhere". */
    private static final int CODE_KICKED = 7;

    private LoginHelper() {
    }

    /**
     * @param kicked whether the login was lost to another device, which the user is told
     */
    public static void switchAccount(Context context, boolean kicked) {
        if (kicked) {
            ToastUtils.showMessage(ResourceUtil.getErrorString(CODE_KICKED));
        }
        context.sendBroadcast(new Intent().setAction(YueyunConfigs.ACTION_FINISH));
        ActivityRouter.jump(context, "com.dravivan.app.login.LoginActivity");
    }
}
