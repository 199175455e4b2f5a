/*
 * One message handed to LXLib: routing fields (mid, cid, destination), the payload, and for an ack
 * the id bytes of the message it answers.
 */
package com.dravivan.sdklib.component.rmlib;

/**
 * What LXLib sends: msgType 0xff is a request, anything else an ack.
 */
public class ReqParam {
    /**
     * Starts as 0xff, so a new object is a request until setMsgType marks it as an ack.
     */
    private int msgType = 0xff;
    private int mid;
    private int cid;
    private int dstId;
    private int dstAttr;
    private byte[] data;
    /**
     * Left unset by the sender; LoginSession reads it after a successful send as the request's
     * sequence number.
     */
    private long msgId;
    private byte[] msgIdBytes;

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public int getDstId() { return dstId; }
    public void setDstId(int dstId) { this.dstId = dstId; }
    public int getDstAttr() { return dstAttr; }
    public void setDstAttr(int dstAttr) { this.dstAttr = dstAttr; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
    public byte[] getMsgIdBytes() { return msgIdBytes; }
    public void setMsgIdBytes(byte[] msgIdBytes) { this.msgIdBytes = msgIdBytes; }
}
