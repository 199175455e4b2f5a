package com.xiaomi.diagnosis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** The device's network as the diagnosis reports it. Null means "no network" (or no context). */
final class NetUtils {
    private NetUtils() {
    }

    private static ConnectivityManager cm(Context context) {
        return context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Whether the device has a connected network. */
    static boolean isConnected(Context context) {
        ConnectivityManager cm = cm(context);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... (the active network's type name, else named from its type), or null
     * with no network.
     */
    static String getNetworkName(Context context) {
        ConnectivityManager cm = cm(context);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        String name = info.getTypeName();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "TYPE" + info.getType();
        }
    }

    private static LinkProperties link(Context context) {
        ConnectivityManager cm = cm(context);
        if (cm == null || Build.VERSION.SDK_INT < 23) {
            return null;
        }
        Network n = cm.getActiveNetwork();
        return n == null ? null : cm.getLinkProperties(n);
    }

    /**
     * The index-th (1-based) DNS server of the active network; "" when it has fewer, null with no
     * network.
     */
    static String getDnsServer(Context context, int index) {
        if (getNetworkName(context) == null) {
            return null;
        }
        LinkProperties lp = link(context);
        List<InetAddress> dns = lp == null ? null : lp.getDnsServers();
        if (dns == null || index < 1 || index > dns.size()) {
            return "";
        }
        return dns.get(index - 1).getHostAddress();
    }

    /** The device's first IPv4 address that is not loopback, or null. */
    static String getLocalIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces to read
        }
        return null;
    }

    /** The active network's default gateway, or null. */
    static String getGatewayIp(Context context) {
        LinkProperties lp = link(context);
        if (lp == null) {
            return null;
        }
        for (RouteInfo r : lp.getRoutes()) {
            if (r.isDefaultRoute() && r.getGateway() != null) {
                return r.getGateway().getHostAddress();
            }
        }
        return null;
    }
}
