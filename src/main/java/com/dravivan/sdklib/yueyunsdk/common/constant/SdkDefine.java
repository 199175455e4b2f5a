package com.dravivan.sdklib.yueyunsdk.common.constant;

/**
 * 常规定义
 */
public interface SdkDefine extends ErrorCode,RMLibConst {

    public final static int REQ_SEQ_START = 1;		//流水号起始
    public final static byte  CODE_NETBROKEN = -114;
    public final static int SEND_ERROR = -1;        // 发送失败
    public final static int CLIENT_STATUS_BASE = 0x400;
    /**
     * Equals -0x400, that is -1024.
     */
    public final static int CLIENT_ERROR_BASE = -CLIENT_STATUS_BASE;
    /**
     * 0x400|0x01 = 0x401 = 1025. 0x03 gives 1027 and 0x04 gives 1028.
     */
    public final static int STATUS_CONNECTED = CLIENT_STATUS_BASE|0x01;
    public final static int ERROR_SDK_UNINITED= -2;
    /** A module's errno (stubs/PROTOCOL.md): there is no such thing (any more). */
    public final static int ERR_NO_SUCH = 11;
    /** A module's errno: it is so already. */
    public final static int ERR_ALREADY = 14;

    public static final String ACTION_NEWFRIEND_MESSAGE =  "com.letshine.banshou.intent.action.NEW_FRIEND_MESSAGE";
    public static final String ACTION_NEWGROUP_MESSAGE = "com.letshine.banshou.intent.action.NEW_GROUP_MESSAGE";

    /**
     * This is the value 1<<24 = 16777216, a multiplier rather than a shift count.
     * CUSTOM_CID_MOVE_LEFT is likewise 256.
     */
    public final static int MID_MOVE_LEFT=1 << 24;       // MID 左移24位
    public final static int CUSTOM_CID_MOVE_LEFT=1 << 8; // CID 自定义类型左移8位

    public final static int STATUS_SYNC_DATA_START = CLIENT_STATUS_BASE|0x03;       // 同步数据开始
    public final static int STATUS_SYNC_DATA_COMPLETE = CLIENT_STATUS_BASE|0x04;    // 同步数据完毕

    public static final String IM_MESSAGE = "IM_MESSAGE";

    public static final String ADD_IID = "ADD_IID";
}
