/*
 * Java side of a native messaging library loaded from I_LX_SDK. A single instance is built in a
 * static initializer, and its constructor loads the library, so the class fails to initialize if
 * the library is missing. Callers use the public wrappers, which unpack ReqParam fields and byte
 * arrays into private native methods. The static NotifyCallBack and NotifyNetConnectState forward
 * native events to LoginSession. Private static helpers expose device details and key-value
 * settings from PlatformUtil, and JNI can reach them whatever their Java access.
 */
package com.lx.lxlib;

import com.dravivan.sdklib.component.rmlib.PlatformUtil;
import com.dravivan.sdklib.component.rmlib.ReqParam;
import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import hugo.weaving.DebugLog;

public class LXLib {
  /**
   * Assigned once in the static block, so getInstance returns the same object on every call.
   */
  private static LXLib instance;

  static {
    instance = new LXLib();
  }
  private LXLib(){
    System.loadLibrary("I_LX_SDK");
  }

  public static LXLib getInstance(){
    return instance;
  }

  private native int InitSDK(byte[] initStr);
  private native int Create();
  private native int EnDecode(byte[] buf, int ecodeTyep);
  private native int Release();
  private native void SetLocation(byte[] location);
  private native void SetNetState(int netType);
  private native int SendMsgRequest(int pmid,  int pcid, int pdstId, int pdstAttr, byte[] data, byte[] msgId);
  private native boolean SendMsgAck(byte[] adwMsgId, byte[] pBuf, int dwMid, int dwCid, int dwDstId, int dwDstAttr);
  private native boolean SendRevokeMsgRequest(byte[] pMsgId, byte[] pData, int pmid,  int pcid, int pdstId, int pdstAttr);

  /**
   * Converts the msgId bytes to a number, normalizes dataLength, logs, and then forwards both the
   * numeric and the raw id to LoginSession.onMsgNotify. The length parameter is not forwarded.
   * When dataLength is -1 and data is null, the length is reported as 0 so that receivers see an
   * empty payload.
   */
  public static void NotifyCallBack(int length,int mid, int cid, int errno, byte[] msgId, byte[] data, int dataLength, int srcId, int dstId,long timestamp){
    long extid = parseMsgId(msgId);

    if(dataLength == -1 && data == null)
      dataLength=0;

    // new String(data) decodes the whole array with the default charset, whatever dataLength says.
    YLog.d("mid=:" + mid + " cid:" + cid + " errCode:" + errno + " msgId:" + extid + " data:" + (data != null?new String(data):"null") + " len:" + dataLength+ " timestamp:"+timestamp);
    LoginSession.getInstance().onMsgNotify(srcId, dstId, extid, msgId, timestamp, data, dataLength, errno, mid, cid);
  }

  private static void NotifyNetConnectState(int state){
    LoginSession.getInstance().onNetConnectStateChanged(state);
  }


    /**
     * Reads the 10 bytes from offset 8 as text and parses them as hexadecimal. The array must
     * therefore hold at least 18 bytes, and any non-hex character throws NumberFormatException.
     * For example, if those bytes spell 00000001ff, the result is 511. Ten hex digits always fit
     * in a long.
     */
    private static long parseMsgId(byte[] b){
        String msgId = new String(b,8,10);
        YLog.d("alex","mid=0x msgId:" + msgId);
        return Long.parseLong(msgId,16);
    }

    @DebugLog
    public int asynRequest(ReqParam param){
        // A type of 0xff sends a new request. Any other value sends an acknowledgement, which
        // reuses the id bytes already stored on param.
        if (param.getMsgType() == 0xff) {
            //发送的是请求
            byte[] wTransId = new byte[24];
            int ret = SendMsgRequest(param.getMid(), param.getCid(), param.getDstId(), param.getDstAttr(),param.getData(), wTransId);
            long msgId = parseMsgId(wTransId);
            param.setMsgId(msgId);
            param.setMsgIdBytes(wTransId);
            return ret;
        }
        else{
            //发送的是应答
            return SendMsgAck(param.getMsgIdBytes(),param.getData(),param.getMid(),param.getCid(),param.getDstId(),param.getDstAttr()) ? 1 : 0;
        }

    }

    public int asynRevokeRequest(ReqParam param) {
        // The boolean native result becomes 1 or 0, as on the acknowledgement path. param must
        // already carry msgIdBytes, for example from an earlier asynRequest.
        return SendRevokeMsgRequest(param.getMsgIdBytes(), param.getData(), param.getMid(),param.getCid(),param.getDstId(),param.getDstAttr()) ? 1 : 0;
    }

    public int release(){
        return Release();
    }

    /**
     * Only a native result of 0 counts as success; any other value returns null. The string is
     * then built from the same buf the caller passed in, so it reflects whatever the native call
     * left in that array.
     */
    public String enDecode(byte[] buf, int enDecodeType){
        int len = EnDecode(buf, enDecodeType);
        if(len != 0)
            return null;
        return PlatformUtil.bytesToString(buf, new StringBuilder());
    }

    /**
     * Uses the same success check as enDecode, but returns the caller's own array instead of a
     * string.
     */
    public byte[] enDecodeBytes(byte[] buf, int enDecodeType){
        int len = EnDecode(buf, enDecodeType);
        if(len != 0)
            return null;
        return buf;
    }

    public int create(){
        return Create();
    }

    /**
     * Logs the init string in full, then passes its bytes in the default charset.
     */
    public int initLib(String st){
        YLog.d(st);
        return InitSDK(st.getBytes());
    }

    public void setLocation(double latitude, double longitude){
        // Sent as text built from the two doubles, for example 31.2 and 121.5 become "31.2,121.5".
        SetLocation((latitude + "," + longitude).getBytes());
    }

    public void setNetState(int state){
        SetNetState(state);
    }


    /**
     * Each private static helper from here to the end of the class only delegates to PlatformUtil.
     */
    private static String getMacAddress() {
        return PlatformUtil.getMacAddress();
    }

    private static String getDeviceNumber() {
        return PlatformUtil.getDeviceNumber();
    }

    private static String getPhoneType() {
        return PlatformUtil.getPhoneType();
    }

    private static String getSimCardNumber() {
        return PlatformUtil.getSimCardNumber();
    }

    private static String getLocalIp() {
        return PlatformUtil.getLocalIp();
    }

    private static int getNetworkType() {
        return PlatformUtil.getNetworkType();
    }

    /**
     * The helpers come in get and set pairs per value type. In each set method, the second
     * argument is the value stored, even though it is named defValue.
     */
    private static boolean getBoolForKey(final String key, final boolean defValue) {
        return PlatformUtil.getBoolean(key, defValue);
    }

    private static void setBoolForKey(final String key, final boolean defValue) {
        PlatformUtil.putBoolean(key, defValue);
    }

    private static double getDoubleForKey(final String key, final double defValue) {
        return PlatformUtil.getDouble(key, defValue);
    }

    private static void setDoubleForKey(final String key, final double defValue) {
        PlatformUtil.putDouble(key, defValue);
    }

    private static int getIntegerForKey(final String key, final int defValue) {
        return PlatformUtil.getInt(key, defValue);
    }

    private static void setIntegerForKey(final String key, final int defValue) {
        PlatformUtil.putInt(key, defValue);
    }

    private static String getStringForKey(final String key, final String defValue) {
        return PlatformUtil.getString(key, defValue);
    }

    private static void setStringForKey(final String key, final String defValue) {
        PlatformUtil.putString(key, defValue);
    }

    private static float getFloatForKey(final String key, final float defValue) {
        return PlatformUtil.getFloat(key, defValue);
    }

    private static void setFloatForKey(final String key, final float defValue) {
        PlatformUtil.putFloat(key, defValue);
    }

    private static void removeForkey(final String key) {
        PlatformUtil.remove(key);
    }
}
