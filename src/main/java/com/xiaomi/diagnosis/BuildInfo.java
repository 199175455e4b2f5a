/*
 * Gives a diagnosis report the app's and the SDK's versions, read afresh on each call from
 * YueyunConfigs or the package manager.
 */
package com.xiaomi.diagnosis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

/** The versions a diagnosis report carries. */
final class BuildInfo {
    /**
     * Static helpers only; never instantiated.
     */
    private BuildInfo() {
    }

    /** The app's version: YueyunConfigs' APP_* parts when set, else the package's versionName. */
    static String getAppVersion() {
        if (!TextUtils.isEmpty(YueyunConfigs.APP_MAIN_VERSION)) {
            return YueyunConfigs.APP_MAIN_VERSION + "." + YueyunConfigs.APP_SUB_VERSION + "."
                    + YueyunConfigs.APP_FIX_VERSION;
        }
        // Any failure while reading the package, such as a missing context or an unknown package
        // name, gives "" rather than an exception, as does a null versionName.
        try {
            Context c = YueyunClient.getAppContext();
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    static String getSdkVersion() {
        return YueyunConfigs.getVersion();
    }
}
