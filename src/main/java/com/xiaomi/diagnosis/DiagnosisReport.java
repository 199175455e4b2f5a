package com.xiaomi.diagnosis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a diagnosis' findings; {@link #build()} freezes them into a {@link Report} whose JSON
 * has the keys model, deviceId, network, dns1, dns2, appVersion, sdkVersion, localIp, localIpInfo,
 * addresses (the probe's lines) and realIp, each only when found.
 */
class DiagnosisReport {
    private final JSONObject fields = new JSONObject();

    private DiagnosisReport put(String key, Object value) {
        if (value != null) {
            try {
                fields.put(key, value);
            } catch (JSONException ignored) {
                // keys are fixed and values plain
            }
        }
        return this;
    }

    DiagnosisReport setModel(String model) {
        return put("model", model);
    }

    DiagnosisReport setDeviceId(String deviceId) {
        return put("deviceId", deviceId);
    }

    DiagnosisReport setNetworkName(String name) {
        return put("network", name);
    }

    DiagnosisReport setDns1(String dns) {
        return put("dns1", dns);
    }

    DiagnosisReport setDns2(String dns) {
        return put("dns2", dns);
    }

    DiagnosisReport setAppVersion(String version) {
        return put("appVersion", version);
    }

    DiagnosisReport setSdkVersion(String version) {
        return put("sdkVersion", version);
    }

    DiagnosisReport setLocalIp(String ip) {
        return put("localIp", ip);
    }

    DiagnosisReport setLocalIpInfo(String info) {
        return put("localIpInfo", info);
    }

    DiagnosisReport setAddresses(List<String> addresses) {
        return put("addresses", addresses == null ? null : new JSONArray(new ArrayList<>(addresses)));
    }

    DiagnosisReport setRealIp(String ip) {
        return put("realIp", ip);
    }

    /** The findings so far, with the time of building ("time", ms). */
    Report build() {
        try {
            JSONObject copy = new JSONObject(fields.toString());
            copy.put("time", System.currentTimeMillis());
            return new Report(copy);
        } catch (JSONException e) {
            return new Report(new JSONObject());
        }
    }

    /** A finished report. */
    static final class Report {
        private final JSONObject json;

        Report(JSONObject json) {
            this.json = json;
        }

        JSONObject toJson() {
            return json;
        }
    }
}
