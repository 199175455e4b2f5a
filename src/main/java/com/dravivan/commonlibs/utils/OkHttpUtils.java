package com.dravivan.commonlibs.utils;

import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain HTTP GETs against the file server, and the URLs of its pages and files.
 * <p>
 * The URL fields are built from YueyunConfigs.FILE_SERVER_IP and FILE_SERVER_DOWN_PORT by
 * {@link #init()}, which the Application calls after YueyunConfigs.init(); until then they hold
 * the values built from YueyunConfigs' defaults when this class loaded.
 */
public final class OkHttpUtils {
    private static final int TIMEOUT_MS = 15000;

    /** The file server's host, for pages that pick their own port. */
    public static String ipText;
    /** + productId: {"imageId","url"} of the start-screen ad. */
    public static String getAdvertisingString;
    /** {"phone"}: the support line. */
    public static String getPhoneNumber;
    /** The user agreement page. */
    public static String userProtocolUrl;
    /** + file id: a photo, scaled down. */
    public static String getPhotoUrlZoom;
    /** + file id: a video. */
    public static String getVideoUrl;
    /** + productId, then "&use=" + type: the class information flow. */
    public static String getClassInfoFlowURL;
    /** + "recordId=..&proId=..": the shared growing-path page. */
    public static String growingPathUrl;
    /** + user id: the points page. */
    public static String integralUrl;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "http-get");
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        init();
    }

    private OkHttpUtils() {
    }

    /**
     * (Re)builds every URL field from the current YueyunConfigs server address.
     */
    public static void init() {
        ipText = YueyunConfigs.FILE_SERVER_IP;
        String base = "http://" + YueyunConfigs.FILE_SERVER_IP + ":" + YueyunConfigs.FILE_SERVER_DOWN_PORT;
        getAdvertisingString = base + "/advertising?productId=";
        getPhoneNumber = base + "/phone";
        userProtocolUrl = base + "/protocol.html";
        getPhotoUrlZoom = base + "/photo?id=";
        getVideoUrl = base + "/video?id=";
        getClassInfoFlowURL = base + "/classinfoflow?productId=";
        growingPathUrl = base + "/growingpath.html?";
        integralUrl = base + "/integral.html?iid=";
    }

    /**
     * Receives a request's outcome on the main thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    /**
     * GETs url on a background thread; the body (UTF-8) of a 2xx answer goes to
     * callback.onSuccess, anything else (bad URL, I/O error, other status) to onFailure, both on
     * the main thread. A null callback just drops the outcome.
     */
    public static void get(final String url, final ResultCallback<String> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = getSync(url);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    YLog.d("OkHttpUtils", "GET " + url + " failed: " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        HandlerUtil.getMainHandler().post(runnable);
    }

    private static String getSync(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
