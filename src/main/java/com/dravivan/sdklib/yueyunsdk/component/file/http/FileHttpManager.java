/*
 * Runs HTTP file transfers on a cached pool of daemon threads. download adds the id to the
 * downloading set, and its worker GETs the URL into a .part file, then moves that file into place.
 * upload POSTs the file's bytes with a fixed length. Both report whole-percent progress while
 * copying, then finish with one callback carrying 0, the server's non-200 status, or -1 for any
 * IOException or RuntimeException. isDownloading reads the shared set, which is filled before the
 * task is queued and emptied before the callback runs.
 */
package com.dravivan.sdklib.yueyunsdk.component.file.http;

import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP downloads (GET url into a local file) and uploads (POST a local file's bytes to url) against
 * the file server's HTTP port; the URLs come from HttpFileUrlHelper. Each transfer runs on a
 * background thread, which also calls the progressor and the callback.
 */
public class FileHttpManager {
    private static final int CONNECT_TIMEOUT_MS = 10000, READ_TIMEOUT_MS = 30000;

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());
    /**
     * Daemon threads don't keep the JVM alive. The cached pool makes a new thread when none is
     * idle, so transfers don't wait behind each other.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fhttp");
        t.setDaemon(true);
        return t;
    });

    public FileHttpManager() {
    }

    public void download(String fileId, String path, String url, FHttpProgressor progressor,
                         FHttpCallback callback) {
        download(fileId, path, url, progressor, callback, false);
    }

    /**
     * Fetches url into path (written to path + ".part" first, parent dirs made). resumable is
     * taken as the callers pass it; this manager always fetches the whole file.
     */
    public void download(final String fileId, final String path, final String url,
                         final FHttpProgressor progressor, final FHttpCallback callback,
                         boolean resumable) {
        // Added before the task is queued, so isDownloading is already true when download returns.
        downloading.add(fileId);
        pool.execute(() -> {
            int result;
            try {
                result = get(fileId, path, url, progressor);
            } catch (IOException | RuntimeException e) {
                YLog.d("FileHttpManager", "download " + fileId + " failed: " + e);
                result = -1;
            }
            // Removed before the callback, so the callback already sees isDownloading false.
            downloading.remove(fileId);
            finish(callback, false, fileId, result);
        });
    }

    /** Posts the file at path to url. */
    public void upload(final String fileId, final String path, final String url,
                       final FHttpProgressor progressor, final FHttpCallback callback) {
        pool.execute(() -> {
            int result;
            try {
                result = post(fileId, path, url, progressor);
            } catch (IOException | RuntimeException e) {
                YLog.d("FileHttpManager", "upload " + fileId + " failed: " + e);
                result = -1;
            }
            finish(callback, true, fileId, result);
        });
    }

    public boolean isDownloading(String fileId) {
        return downloading.contains(fileId);
    }

    private int get(String fileId, String path, String url, FHttpProgressor progressor) throws IOException {
        HttpURLConnection c = open(url);
        try {
            int code = c.getResponseCode();
            // A refused request returns its status, for example 404, without creating or touching
            // any local file.
            if (code != HttpURLConnection.HTTP_OK) return code;
            File target = new File(path);
            File part = new File(path + ".part");
            File parent = target.getAbsoluteFile().getParentFile();
            // If the folder can't be made, opening the .part file throws and the transfer ends
            // with -1.
            if (parent != null) parent.mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out, c.getContentLengthLong(), fileId, progressor);
            } catch (IOException e) {
                // A broken transfer leaves no partial file behind, and any older file at path is
                // untouched.
                part.delete();
                throw e;
            }
            // The move comes only after both streams closed, so path never holds a half-written
            // file; an older copy is replaced.
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } finally {
            c.disconnect();
        }
    }

    private int post(String fileId, String path, String url, FHttpProgressor progressor) throws IOException {
        File file = new File(path);
        // A missing path or a directory fails with -1 before any connection is made.
        if (!file.isFile()) return -1;
        HttpURLConnection c = open(url);
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            // Sends a Content-Length and streams the body instead of buffering it whole, so the
            // copy must write exactly file.length() bytes.
            c.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                copy(in, out, file.length(), fileId, progressor);
            }
            // The status is read only after the whole body has been sent.
            int code = c.getResponseCode();
            return code == HttpURLConnection.HTTP_OK ? 0 : code;
        } finally {
            c.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT_MS);
        c.setReadTimeout(READ_TIMEOUT_MS);
        c.setUseCaches(false);
        return c;
    }

    /** Copies to the end of in; total below 1 means unknown, and then no progress is told. */
    private static void copy(InputStream in, OutputStream out, long total, String fileId,
                             FHttpProgressor progressor) throws IOException {
        byte[] buf = new byte[65536];
        long done = 0;
        int last = -1;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            done += n;
            if (progressor != null && total > 0) {
                // For example, with total 200000 the first 65536-byte chunk gives 6553600/200000 =
                // 32, and the second gives 65.
                int percent = (int) (done * 100 / total);
                // Only a change in the whole percent is passed on, not every chunk.
                if (percent != last) {
                    last = percent;
                    try {
                        // A throwing progressor is logged and the copy goes on.
                        progressor.publicProgress(fileId, percent);
                    } catch (RuntimeException e) {
                        YLog.e(e);
                    }
                }
            }
        }
    }

    private static void finish(FHttpCallback callback, boolean upload, String fileId, int result) {
        // A null callback is allowed, and the result is then dropped.
        if (callback == null) return;
        try {
            callback.callback(upload, fileId, result);
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }
}
