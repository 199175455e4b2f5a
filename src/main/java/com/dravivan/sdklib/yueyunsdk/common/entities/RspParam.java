/*
 * Holds one server message as plain getters and setters over fields like the ones
 * TaskProcess.dataProcess receives: mid, cid, fiid, tiid, the message id as a number and as full
 * bytes, timestamp, errcode, len and param.
 */
package com.dravivan.sdklib.yueyunsdk.common.entities;

/**
 * One message from the server as the processes read it.
 */
public class RspParam {
    /**
     * mid and cid are bytes here but ints in dataProcess. Storing an int needs a cast that keeps
     * only the low 8 bits, so 300 becomes 44.
     */
    private byte mid;
    private byte cid;
    private int errcode;
    private long msgId;
    private byte[] msgIdFullBytes;
    private long timestamp;
    private int fiid;
    private int tiid;
    private String param;
    private int len;

    public byte getMid() { return mid; }
    public void setMid(byte mid) { this.mid = mid; }
    public byte getCid() { return cid; }
    public void setCid(byte cid) { this.cid = cid; }
    public int getErrcode() { return errcode; }
    public void setErrcode(int errcode) { this.errcode = errcode; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public byte[] getMsgIdFullBytes() { return msgIdFullBytes; }
    public void setMsgIdFullBytes(byte[] msgIdFullBytes) { this.msgIdFullBytes = msgIdFullBytes; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public int getFiid() { return fiid; }
    public void setFiid(int fiid) { this.fiid = fiid; }
    public int getTiid() { return tiid; }
    public void setTiid(int tiid) { this.tiid = tiid; }
    public String getParam() { return param; }
    public void setParam(String param) { this.param = param; }
    public int getLen() { return len; }
    public void setLen(int len) { this.len = len; }
}
