package com.xiaomi.diagnosis;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;
import java.util.LinkedHashMap;

/**
 * The "ping" step, off the UI thread: tries to reach the device's own address, its gateway and
 * every address of the diagnosis server's host, and sends the handler one message (what = the
 * given code) whose obj is a HashMap from address to a line "address reachable 12ms" /
 * "address unreachable". The message's data holds the device's own address (KEY_LOCAL) and the
 * gateway's (KEY_GATEWAY), either absent when unknown.
 */
final class NetworkProbe {
    static final String KEY_LOCAL = "local";
    static final String KEY_GATEWAY = "gateway";
    private static final int TIMEOUT_MS = 2000;

    private NetworkProbe() {
    }

    static void start(final Context context, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> result = new LinkedHashMap<>();
                String local = NetUtils.getLocalIp(context);
                String gateway = NetUtils.getGatewayIp(context);
                probe(result, local);
                probe(result, gateway);
                String host = Uri.parse(ConfigManager.getInstance().getServerUrl()).getHost();
                if (host != null) {
                    try {
                        for (InetAddress a : InetAddress.getAllByName(host)) {
                            probe(result, a.getHostAddress());
                        }
                    } catch (Exception e) {
                        result.put(host, host + " unresolved");
                    }
                }
                Message msg = Message.obtain(handler, what, new java.util.HashMap<>(result));
                Bundle data = new Bundle();
                data.putString(KEY_LOCAL, local);
                data.putString(KEY_GATEWAY, gateway);
                msg.setData(data);
                msg.sendToTarget();
            }
        }, "diagnosis-probe").start();
    }

    private static void probe(LinkedHashMap<String, String> result, String ip) {
        if (ip == null || result.containsKey(ip)) {
            return;
        }
        long t0 = System.currentTimeMillis();
        boolean ok;
        try {
            ok = InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            ok = false;
        }
        result.put(ip, ok ? ip + " reachable " + (System.currentTimeMillis() - t0) + "ms" : ip + " unreachable");
    }
}
