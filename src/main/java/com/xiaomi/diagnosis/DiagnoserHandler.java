package com.xiaomi.diagnosis;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * On the main thread: takes NetworkProbe's map of addresses, puts the device's own line and the
 * other addresses but the gateway's into the report, and moves the diagnosis on.
 */
class DiagnoserHandler extends Handler {
    private final NetworkDiagnoser diagnoser;

    DiagnoserHandler(NetworkDiagnoser diagnoser) {
        super(Looper.getMainLooper());
        this.diagnoser = diagnoser;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof HashMap) || diagnoser.state != 1) {
            return;
        }
        HashMap<?, ?> map = new HashMap<>((HashMap<?, ?>) msg.obj);
        DiagnosisReport report = diagnoser.reportBuilder;
        if (report != null) {
            String local = msg.getData().getString(NetworkProbe.KEY_LOCAL);
            if (local != null) {
                report.setLocalIp(local);
                if (map.containsKey(local)) {
                    report.setLocalIpInfo(String.valueOf(map.get(local)));
                }
            }
            String gateway = msg.getData().getString(NetworkProbe.KEY_GATEWAY);
            if (gateway != null) {
                map.remove(gateway);
            }
            ArrayList<String> lines = new ArrayList<>();
            for (Object v : map.values()) {
                lines.add(String.valueOf(v));
            }
            report.setAddresses(lines);
        }
        diagnoser.nextStep();
    }
}
