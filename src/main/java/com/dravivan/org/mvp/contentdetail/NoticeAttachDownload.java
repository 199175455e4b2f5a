package com.dravivan.org.mvp.contentdetail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * JavaScript bridge, registered as "NoticeAttachDownload", through which a page downloads an
 * attachment: {@code NoticeAttachDownload.download(url, fileName)}.
 * <p>
 * The file is saved under YFileHelper.getPathByName(fileName) on a background thread. The handler
 * gets {@link #MSG_DOWNLOAD_START} when the download begins and {@link #MSG_DOWNLOAD_END} when it
 * ends, with the saved path as obj, or null obj on failure.
 */
public class NoticeAttachDownload {
    public static final int MSG_DOWNLOAD_START = 1;
    public static final int MSG_DOWNLOAD_END = 2;
    private static final int TIMEOUT_MS = 15000;

    private final Handler mHandler;

    /**
     * @param context the page's context (kept by callers' signature; the download needs none)
     */
    public NoticeAttachDownload(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Downloads url to a file named fileName (the last path segment of url when empty).
     */
    @JavascriptInterface
    public void download(final String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String name = TextUtils.isEmpty(fileName) ? nameFromUrl(url) : fileName;
        mHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = YFileHelper.getPathByName(name);
                try {
                    save(url, new File(path));
                    mHandler.obtainMessage(MSG_DOWNLOAD_END, path).sendToTarget();
                } catch (IOException e) {
                    YLog.d("NoticeAttachDownload", "download " + url + " failed: " + e);
                    new File(path).delete();
                    mHandler.obtainMessage(MSG_DOWNLOAD_END, null).sendToTarget();
                }
            }
        }, "attach-download").start();
    }

    private static String nameFromUrl(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "attachment" + System.currentTimeMillis() : name;
    }

    private static void save(String url, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        URLConnection opened = new URL(url).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("unsupported scheme: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
