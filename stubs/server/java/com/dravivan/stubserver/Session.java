package com.dravivan.stubserver;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in for the server that can't be had: one client connection of the message port. It
 * becomes a user's session once a login succeeds (userIid != 0).
 */
public final class Session {
    final Socket socket;
    private final DataOutputStream out;
    private volatile int userIid;

    Session(Socket socket) throws IOException {
        this.socket = socket;
        OutputStream raw = socket.getOutputStream();
        this.out = new DataOutputStream(new java.io.BufferedOutputStream(raw));
    }

    public int getUserIid() {
        return userIid;
    }

    public void setUserIid(int iid) {
        userIid = iid;
    }

    /** Sends one frame; false when the link is gone. */
    public boolean send(Frame f) {
        synchronized (out) {
            try {
                f.write(out);
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
