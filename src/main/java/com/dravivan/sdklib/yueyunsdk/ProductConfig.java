/*
 * Maps the SDK build to a product: a product ID and fixed yes/no flags for each product family.
 * The ID comes from YueyunConfigs.PRODUCT_ID, so setProductId must run before getProductId. Every
 * flag returns a fixed result, so none of them depends on the stored context or on the constants
 * declared here.
 */
package com.dravivan.sdklib.yueyunsdk;

import android.content.Context;

public final class ProductConfig {

    private static final String PRODUCT_NAME_PERSON = "person";//个人版（本地）

    private static final String PRODUCT_NAME_YUEYUN = "yueyun";//悦云

    private static final String PRODUCT_NAME_YJHD = "yjhd";

    private static final String PRODUCT_NAME_STD96186 = "96186";//96186

    private static final String PRODUCT_NAME_KCB = "kcb";

    private static final String PRODUCT_NAME_KCB_EXT = "kcb_ext";

    private static final String PRODUCT_NAME_KCB_FUTURE = "kcb_future";

    private static final String PRODUCT_NAME_SAPROTAN = "Saprotan";

    private static final String PRODUCT_NAME_YL = "yl";

    private static final String PRODUCT_NAME_INDOSINO = "Indosino";

    private static final String PRODUCT_NAME_READ_DEL = "read_del";


    private static final String PRODUCT_TYPE_GREEN = "green_ui";

    private static final String PRODUCT_ID_XIANDA = "24";

    private static final String PRODUCT_ID_ZIJIN = "32";

    private static final String PRODUCT_ID_YXZX = "34";

    private static final String PRODUCT_ID_MPG = "41";

    private static final String PRODUCT_ID_QS = "49";

    private static final String OUT_NET_TEST = "203.0.113.10";

    /**
     * Package-private and static, so any class in this package can read it after init has run; it
     * stays null until then.
     */
    static Context context;

    public static void init(Context context) {
        ProductConfig.context = context;
    }

    /**
     * 是否绿色版本
     */
    public static boolean isGreenUI() {
        return true;
    }

    /**
     * 获取产品ID
     */
    public static int getProductId() {
        // Integer.parseInt throws NumberFormatException if YueyunConfigs.setProductId has not run,
        // since PRODUCT_ID is still null then; after setProductId(24), "24" parses back to 24.
        return Integer.parseInt(YueyunConfigs.PRODUCT_ID);
    }

    public static boolean isXianda() {
        return false;
    }

    /**
     * 是否96186
     */
    public static boolean isStd96186() {
        return false;
    }

    public static boolean isZijin(){
        return false;
    }

    @Deprecated
    public static boolean isOutNetTest() {
        return false;
    }

    /**
     * The ip argument is ignored, so this returns false for any address.
     */
    public static boolean isOutNetTest(String ip){
        return false;
    }

    public static boolean isMpg() {
        return false;
    }

    public static boolean isKCB(){
        return false;
    }

    public static boolean isYl(){
        return false;
    }

    public static boolean isQiaoShang(){
        return false;
    }

    public static boolean isYxzx(){
        return false;
    }

    @Deprecated
    public static boolean isProductNameIndosino() {
        return true;
    }

    public static boolean isIndosino() {
        // Compares two fixed, unequal strings ("Indosino" and "YueyunDemoNew"), so the result is
        // false on every call.
        return PRODUCT_NAME_INDOSINO.equals("YueyunDemoNew");
    }

    public static boolean isProductNameSaprotan() {
        return false;
    }

    public static boolean isProductNameYjhd() {
        return false;
    }

    /**
     * 是否悦云
     */
    public static boolean isYueyun() {
        return true;
    }

}
