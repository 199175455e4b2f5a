/*
 * Reads and writes one frame: a big-endian length (57-byte header plus payload), a kind byte, six
 * ints, a long timestamp, a 24-byte msgId with a hex sequence in bytes 8-17, then the payload.
 */
package com.dravivan.stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the server that can't be had: one frame of the message port (stubs/PROTOCOL.md).
 */
public final class Frame {
    public static final int REQUEST = 1, ACK = 2, RESPONSE = 3, PUSH = 4;
    static final int HEADER = 57;

    public int kind, mid, cid, errno, srcId, dstId, dstAttr;
    public long timestamp;
    public byte[] msgId = new byte[24];
    public byte[] data = new byte[0];

    /** The sequence number in msgId bytes 8-17, or -1 when they are not hex. */
    public long seq() {
        try {
            return Long.parseLong(new String(msgId, 8, 10, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String text() {
        return new String(data, StandardCharsets.UTF_8);
    }

    static byte[] makeMsgId(String tag, long seq) {
        byte[] id = new byte[24];
        byte[] head = (tag + String.format("%010x", seq)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, id, 0, head.length);
        return id;
    }

    static Frame read(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < HEADER) throw new IOException("short frame " + length);
        Frame f = new Frame();
        f.kind = in.readUnsignedByte();
        f.mid = in.readInt();
        f.cid = in.readInt();
        f.errno = in.readInt();
        f.srcId = in.readInt();
        f.dstId = in.readInt();
        f.dstAttr = in.readInt();
        f.timestamp = in.readLong();
        in.readFully(f.msgId);
        f.data = new byte[length - HEADER];
        in.readFully(f.data);
        return f;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(HEADER + data.length);
        out.writeByte(kind);
        out.writeInt(mid);
        out.writeInt(cid);
        out.writeInt(errno);
        out.writeInt(srcId);
        out.writeInt(dstId);
        out.writeInt(dstAttr);
        out.writeLong(timestamp);
        out.write(msgId, 0, 24);
        out.write(data);
        out.flush();
    }
}
