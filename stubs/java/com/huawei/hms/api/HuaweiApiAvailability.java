/*
 * Stand-in for the Huawei HMS SDK class com.huawei.hms.api.HuaweiApiAvailability. The HMS SDK
 * cannot be had for this build and is not rebuilt; YueyunPush only logs what it answers.
 */
package com.huawei.hms.api;

import android.content.Context;

/** Reports HMS as not available, since it is not there. */
public final class HuaweiApiAvailability {

    /** What isHuaweiMobileServicesAvailable returns: not 0, which would mean available. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always SERVICE_MISSING. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
