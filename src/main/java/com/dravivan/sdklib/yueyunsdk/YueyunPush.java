/*
 * Keeps push tokens for Huawei and Xiaomi devices in SdkPreferences and picks the vendor by a
 * case-insensitive match on Build.MANUFACTURER. Each vendor has two keys: RECEIVED holds the
 * latest token passed to handleGet*Token, and SAVED holds the token that saveToken last copied
 * over. initPushToken clears the received tokens and starts vendor registration. needReport then
 * compares received with saved, and saveToken records the received token as saved. On any other
 * manufacturer, getToken returns null and needReport returns false.
 */
package com.dravivan.sdklib.yueyunsdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.hms.agent.a_2;
import com.huawei.android.hms.agent.common.a.a;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.support.api.push.TokenResult;
import com.dravivan.sdklib.util.SdkPreferences;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.xiaomi.mipush.sdk.d;

/**
 * 推送token上报
 */
public final class YueyunPush {

    public static final String MANUFACTURER_HUAWEI = "HUAWEI";
    public static final String MANUFACTURER_XIAOMI = "XIAOMI";
    public static final String TOKEN_RECEIVED_XIAOMI = "TOKEN_RECEIVED_XIAOMI";
    public static final String TOKEN_RECEIVED_HUAWEI = "TOKEN_RECEIVED_HUAWEI";
    public static final String TOKEN_SAVED_XIAOMI = "TOKEN_SAVED_XIAOMI";
    public static final String TOKEN_SAVED_HUAWEI = "TOKEN_SAVED_HUAWEI";

    private static String getHuaweiToken() {
        // Returns "" rather than null when no token has been stored.
        return (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_HUAWEI, "");
    }

    public static String getToken(){
        String token = null;
        if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
            token = getHuaweiToken();
        }else if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
            token = getXiaomiToken();
        }
        return token;
    }

    private static String getXiaomiToken() {
        return (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_XIAOMI, "");
    }


    public static void handleGetHuaweiToken(String token) {
        // Overwrites any earlier received token. A value that differs, ignoring case, from the
        // saved one makes needReport return true.
        SdkPreferences.put(YueyunClient.getAppContext(), TOKEN_RECEIVED_HUAWEI, token);
    }


    public static void handleGetXiaomiToken(String token) {
        SdkPreferences.put(YueyunClient.getAppContext(), TOKEN_RECEIVED_XIAOMI, token);
    }

    private static void initHuawei(Activity activity){
        //初始化华为解决方案
        a_2.a(activity, new a() {
            @Override
            public void onConnect(int rst) {
                //HMS连接回调
                YLog.d("push_dbg","tuisong HMS connect end:" + rst);
            }
        });
        a_2.a.a(new com.huawei.android.hms.agent.a.a.a() {
            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
                YLog.d("push_dbg","tuisong hms getToken rtnCode:" + rtnCode);
            }
        });
    }

    /**
     * 推送初始化
     */
    public static void initPush(Application application){
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(application.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted each time push is initialised.
        notificationManager.cancelAll();
        // Runs on every device, not only Huawei, and only writes the availability result to the
        // log.
        YLog.d("push_dbg","mid=0x tuisong huaweiMobileServicesAvailable" + HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(application));
        if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
            //初始化华为解决方案
            a_2.a(application);
            /**
             * 打开自动初始化 *
             */
            a_2.a.b(true);
            /**
             * 打开自动连接 *
             */
            a_2.a.a(true);
        }
    }

    public static void initPushToken(Activity activity,String appId,String appKey){
        // Both received tokens are cleared first, so needReport stays false until a fresh token
        // comes in through handleGetHuaweiToken or handleGetXiaomiToken.
        SdkPreferences.remove(YueyunClient.getAppContext(), TOKEN_RECEIVED_HUAWEI);
        SdkPreferences.remove(YueyunClient.getAppContext(), TOKEN_RECEIVED_XIAOMI);
        if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
            initHuawei(activity);
        }else if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
            initXiaomi(activity,appId,appKey);
        }
    }

    private static void initXiaomi(Activity activity,String appId,String appKey){
        //初始化小米推送
        String regId = d.l(activity);
        YLog.d("push_dbg","tuisong initxiaomi regId:" + regId);
        // d.a is called with appId and appKey only when regId is null or empty, so a device that
        // already returns a non-empty regId skips that call.
        if (TextUtils.isEmpty(regId)) {
            d.a(activity, appId, appKey);
        }
    }

    public static boolean needReport(){
        boolean need=false;
        if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
            String savedToken = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_SAVED_HUAWEI, "");
            String receivedToken = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_HUAWEI, "");
            // Worked cases: received "" gives false; received "abc" with saved "ABC" gives false,
            // because the comparison ignores case; received "abc" with saved "" gives true.
            if(!TextUtils.isEmpty(receivedToken) && !receivedToken.equalsIgnoreCase(savedToken)){
                need = true;
            }
        }else if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
            String savedToken = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_SAVED_XIAOMI, "");
            String receivedToken = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_XIAOMI, "");
            if(!TextUtils.isEmpty(receivedToken) && !receivedToken.equalsIgnoreCase(savedToken)){
                need = true;
            }
        }
        return need;
    }

    public static void resetToken(){
        // With the saved tokens gone, any non-empty received token makes needReport return true,
        // which forces a new report.
        SdkPreferences.remove(YueyunClient.getAppContext(), TOKEN_SAVED_HUAWEI);
        SdkPreferences.remove(YueyunClient.getAppContext(), TOKEN_SAVED_XIAOMI);
    }

    private static void saveHuaweiToken(){
        String token = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_HUAWEI, "");
        SdkPreferences.put(YueyunClient.getAppContext(), YueyunPush.TOKEN_SAVED_HUAWEI, token);
    }

    public static void saveToken(){
        // The copy happens only when needReport is true, so an empty received token never
        // overwrites a saved one.
        if(needReport()){
            if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
                saveHuaweiToken();
            }else if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
                saveXiaomiToken();
            }
        }
    }

    private static void saveXiaomiToken() {
        String token = (String) SdkPreferences.get(YueyunClient.getAppContext(), TOKEN_RECEIVED_XIAOMI, "");
        SdkPreferences.put(YueyunClient.getAppContext(), YueyunPush.TOKEN_SAVED_XIAOMI, token);
    }
}
