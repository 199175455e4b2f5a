package com.dravivan.sdklib.yueyunsdk.common.constant;

/**
 * Error codes shared by the modules; SdkDefine takes them in. The server's result codes are in
 * stubs/PROTOCOL.md and their texts in the error_code_* strings.
 */
public interface ErrorCode {
}
