/*
 * Holds the SDK's mutable static settings: server and file-server addresses and ports, version
 * parts, product ID and the list of enabled feature points. init() reads the "function_points" and
 * "server_address" string-array resources through YResource and overwrites the defaults. Until
 * init() runs, every feature check returns false and the built-in addresses apply.
 * ProductConfig.getProductId reads PRODUCT_ID, which only setProductId fills in.
 */
package com.dravivan.sdklib.yueyunsdk;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.dravivan.sdklib.yueyunsdk.utils.YResource;

public class YueyunConfigs {
    public static String PRODUCT_ID;// 用于区分不同项目组
    public static String BUSINESS_TAG = "";// 用于服务端区分业务
    public static String SERVER_IP = "203.0.113.10";
    public static String FILE_SERVER_IP = "203.0.113.10";
    public static String FILE_SERVER_UP_PORT = "8111";
    public static String FILE_SERVER_DOWN_PORT = "8112";
    public static String FILE_TCP_UP_DOWN_PORT = "28110";
    public static String SERVER_PORT = "28010";
    public static boolean IS_DEBUG = false;
    public static final String CLIENT_TYPE = "2";//android
    public static final String CLIENT_TYPE_HUAWEI = "4";//android Huawei
    public static final String CLIENT_TYPE_XIAOMI = "5";//android Xiaomi
    public static String SDK_MAIN_VERSION = "1";// 版本号，第一位
    public static String SDK_SUB_VERSION = "4";// 版本号，第二位
    public static final String SDK_FIX_VERSION = "1";// 版本号，第三位
    public static String APP_MAIN_VERSION;
    public static String APP_SUB_VERSION;
    public static String APP_FIX_VERSION;


    public static String ACTION_FINISH = "yueyunsdk.action.finish";

    public static String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.letshine.banshou";
    /**
     * These three URLs are built once, when the class is loaded, from the DOWNLOAD_URL of that
     * moment. Assigning DOWNLOAD_URL later does not change them.
     */
    public static String QRCODE_ADD_FRIEND_URL = DOWNLOAD_URL + "&amp;kcb-add=";
    public static String QRCODE_SUB_ORG_URL = DOWNLOAD_URL + "&amp;kcb-subscribe=";
    public static String QRCODE_ADD_CLASS_URL = DOWNLOAD_URL + "&amp;kcb-class=";
    /**
     * Null until initFunctionPoint succeeds; while it is null, hasFunctionPoint answers false for
     * every name.
     */
    private static String[] FUNCTION_POINTS;
    //自动保存文件到本地功能
    private static final String AUTO_SAVE_FILE_IN_CHAT = "AutoSaveFileInChat";
    //消息收到回执功能
    private static final String MESSAGE_RECEIPT = "MessageReceipt";
    //用户在线状态
    private static final String ONLINE_STATUS = "OnlineStatus";

    //版本号
    public static String getVersion() {
        // With the defaults this gives "1.4.1"; only the main and sub parts can be reassigned.
        return SDK_MAIN_VERSION + "." + SDK_SUB_VERSION + "." + SDK_FIX_VERSION;
    }

    //功能点:自动保存聊天文件
    public static boolean hasAutoSaveFileInChat() {
        return hasFunctionPoint(AUTO_SAVE_FILE_IN_CHAT);
    }

    /**
     * Matching is exact and case-sensitive against each entry. A missing or empty list, or an
     * empty or null name, gives false without scanning.
     */
    private static boolean hasFunctionPoint(String name) {
        if (FUNCTION_POINTS == null || FUNCTION_POINTS.length == 0 || TextUtils.isEmpty(name)) {
            return false;
        }
        for (int i = 0 ; i < FUNCTION_POINTS.length; i ++) {
            if (FUNCTION_POINTS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    //功能点:消息收到回执功能
    public static boolean hasMessageReceipt() {
        return hasFunctionPoint(MESSAGE_RECEIPT);
    }
    //功能点:用户在线状态
    public static boolean hasOnlineStatus() {
        return hasFunctionPoint(ONLINE_STATUS);
    }


    //判断是否有定制需求  true 是  false 不是
    public static boolean isCustomization() {
        return false;
    }

    //是否幼儿园版本 true  是  false 不是
    public static boolean isKindergarten() {
        return false;
    }

    //开发 true  是  false 不是
    public static boolean isRd() {
        return true;
    }

    //分享  true  是  false 不是
    public static boolean isShare() {
        return true;
    }

    /**
     * 是否分区定制
     */
    public static boolean isAreaCustomization() {
        return false;
    }


    //设置产品ID
    public static void setProductId(int productId) {
        // Stored as a decimal string, e.g. 24 becomes "24", which ProductConfig.getProductId
        // parses back.
        PRODUCT_ID = String.valueOf(productId);
    }

    public static void init() {
        // Feature points load first and swallow their own errors, so they stay loaded even if the
        // server-address step then throws on a malformed entry.
        initFunctionPoint();
        initServerAddress();
    }

    /**
     * 初始化功能点配置项
     */
    protected static void initFunctionPoint() {
        // Any exception from the resource lookup is only logged. FUNCTION_POINTS then keeps its
        // previous value, so the feature checks keep their earlier answers.
        try {
            FUNCTION_POINTS = YResource.getStringArray("function_points");
            if (FUNCTION_POINTS != null) {
                StringBuilder sb = new StringBuilder();
                for (String name : FUNCTION_POINTS) {
                    sb.append(name).append("\n");
                }
                YLog.protocolLog("custom function points: " + sb.toString());
            }
            else {
                YLog.protocolLog("default function points");
            }
        }
        catch (Exception exp) {
            YLog.e(exp);
        }
    }

    //初始化服务器地址，配置格式为 类型:ip:端口
    private static void initServerAddress() {
        // Unlike initFunctionPoint, this has no try/catch, so a lookup error or a bad entry
        // propagates out of init().
        String[] serverAddressList = YResource.getStringArray("server_address");
        if (serverAddressList == null || serverAddressList.length == 0) {
            YLog.d("use default server address, ip:" + SERVER_IP + " port:" + SERVER_PORT);
            YLog.d("use default file server address, ip:" + FILE_SERVER_IP + " port:" + FILE_TCP_UP_DOWN_PORT);
            return;
        }
        for (int i = 0 ; i < serverAddressList.length; i ++) {
            String[] serverAddress = serverAddressList[i].split(":");
            if (serverAddress.length != 3) {
                throw new RuntimeException("server_address config is error:" + serverAddressList[i]);
            }
            else if (serverAddress[0].equalsIgnoreCase("ca")) {
                SERVER_IP = serverAddress[1];
                SERVER_PORT = serverAddress[2];
                YLog.d("use custom server address, ip:" + SERVER_IP + " port:" + SERVER_PORT);
            }
            else if (serverAddress[0].equalsIgnoreCase("file")) {
                FILE_SERVER_IP = serverAddress[1];
                FILE_TCP_UP_DOWN_PORT = serverAddress[2];
                YLog.d("use custom file server address, ip:" + FILE_SERVER_IP + " port:" + FILE_TCP_UP_DOWN_PORT);
            }
        }
    }
}
