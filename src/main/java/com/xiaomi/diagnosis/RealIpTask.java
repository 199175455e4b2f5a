/*
 * Runs the real-IP step of a NetworkDiagnoser. doInBackground fetches and parses the server's
 * answer off the main thread. onPostExecute then writes the result into the diagnoser's report and
 * calls nextStep. The result counts only while the diagnoser still holds this task in ipFetchTask
 * and is in state 3.
 */
package com.xiaomi.diagnosis;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the first URL (server + "/api/v2/realip", answered {"ip": "..."}) and puts the address the
 * server saw into the report, then moves the diagnosis on; a failed fetch moves on without it.
 */
class RealIpTask extends AsyncTask<String, Void, String> {
    private static final int TIMEOUT_MS = 5000;
    private final NetworkDiagnoser diagnoser;

    RealIpTask(NetworkDiagnoser diagnoser) {
        this.diagnoser = diagnoser;
    }

    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(urls[0]).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, a redirect included, counts as a failed fetch.
            if (c.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // A body that is not JSON throws and ends in the catch; a missing or empty "ip" also
            // gives null.
            String ip = new JSONObject(out.toString("UTF-8")).optString("ip", null);
            return ip == null || ip.isEmpty() ? null : ip;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        // A task cleared from ipFetchTask by NetworkStateListener, or one finishing after the
        // diagnosis left state 3, stops here so it cannot move a newer diagnosis on.
        if (diagnoser.ipFetchTask != this || diagnoser.state != 3) {
            return;
        }
        if (ip != null && diagnoser.reportBuilder != null) {
            diagnoser.reportBuilder.setRealIp(ip);
        }
        // Reached with or without an address, so a failed fetch still lets the diagnosis go on.
        diagnoser.nextStep();
    }
}
