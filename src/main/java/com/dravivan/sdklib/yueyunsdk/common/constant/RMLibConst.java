package com.dravivan.sdklib.yueyunsdk.common.constant;

/**
 * Constants of the native library's side; SdkDefine takes them in.
 */
public interface RMLibConst {
}
