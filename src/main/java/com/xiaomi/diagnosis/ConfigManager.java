package com.xiaomi.diagnosis;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

/**
 * Settings of the network diagnosis: whether it runs, and the server asked for the device's
 * public address (GET serverUrl + "/api/v2/realip"). Without a set URL the server is the SDK's
 * HTTP port (YueyunConfigs.FILE_SERVER_IP : FILE_SERVER_DOWN_PORT), read at each call.
 */
public final class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private volatile boolean enabled = true;
    private volatile String serverUrl;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The server's base URL, without a trailing slash. */
    public String getServerUrl() {
        String url = serverUrl;
        if (TextUtils.isEmpty(url)) {
            url = "http://" + YueyunConfigs.FILE_SERVER_IP + ":" + YueyunConfigs.FILE_SERVER_DOWN_PORT;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** Null or empty goes back to the SDK's HTTP port. */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
