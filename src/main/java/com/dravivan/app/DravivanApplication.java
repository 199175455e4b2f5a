/*
 * Runs once per process before any activity and initialises the SDK pieces in a fixed sequence.
 * The product id and the app version split from versionName are stored before YueyunConfigs.init,
 * and YueyunClient.connect is called only after the databases, HTTP and push are set up.
 */
package com.dravivan.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.YueyunPush;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * Sets the SDK going before the first screen: configuration, product, databases, push, then the
 * link to the server.
 */
public class DravivanApplication extends Application {
    private static final int PRODUCT_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        Foreground.init(this);
        YueyunClient.init(this);
        YueyunConfigs.setProductId(PRODUCT_ID);
        setAppVersion();
        YueyunConfigs.init();
        ProductConfig.init(this);
        DatabaseManager.init(this);
        OkHttpUtils.init();
        YueyunPush.initPush(this);
        YueyunClient.connect();
    }

    /** APP_*_VERSION from the manifest's versionName, "main.sub.fix". */
    private void setAppVersion() {
        // Fallback used when the package lookup throws.
        String version = "1.0.0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            YLog.e(e);
        }
        String[] parts = (version == null ? "1.0.0" : version + ".0.0").split("\\.");
        YueyunConfigs.APP_MAIN_VERSION = parts[0];
        YueyunConfigs.APP_SUB_VERSION = parts[1];
        YueyunConfigs.APP_FIX_VERSION = parts[2];
    }
}
