package com.dravivan.sdklib.core.protocol;

/**
 * A request or an ack on its way to the server. An ack carries the message id bytes it answers.
 */
public class RequestPacket {
    private int mid;
    private int cid;
    private int fiid;
    private int tiid;
    private int errcode;
    private byte[] param;
    private int len;
    private byte[] msgIdBytes;

    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public int getFiid() { return fiid; }
    public void setFiid(int fiid) { this.fiid = fiid; }
    public int getTiid() { return tiid; }
    public void setTiid(int tiid) { this.tiid = tiid; }
    public int getErrcode() { return errcode; }
    public void setErrcode(int errcode) { this.errcode = errcode; }
    public byte[] getParam() { return param; }
    public void setParam(byte[] param) { this.param = param; }
    public int getLen() { return len; }
    public void setLen(int len) { this.len = len; }
    public byte[] getMsgIdBytes() { return msgIdBytes; }
    public void setMsgIdBytes(byte[] msgIdBytes) { this.msgIdBytes = msgIdBytes; }

    /** An ack names the message it answers; a request gets its id from the library. */
    public boolean isAck() {
        return msgIdBytes != null;
    }
}
