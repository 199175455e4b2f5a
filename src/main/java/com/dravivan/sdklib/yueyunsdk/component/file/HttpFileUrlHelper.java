/*
 * Builds the file server's HTTP URLs from a file id, type, key and usage, adding the user, or the
 * user and org, for the variants that need them. Every string value is URL-encoded, and a null one
 * becomes empty.
 */
package com.dravivan.sdklib.yueyunsdk.component.file;

import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the file server's HTTP port (YueyunConfigs.FILE_SERVER_IP:FILE_SERVER_DOWN_PORT) for
 * FileHttpManager: GET /file?id=... downloads, POST /file?id=... uploads (stubs/PROTOCOL.md). The
 * other parameters describe the file and are not needed to find it.
 */
public final class HttpFileUrlHelper {
    private HttpFileUrlHelper() {
    }

    public static String getDownloadUrl(String fileId, int fileType, String key, int usage) {
        return url(fileId, fileType, key, usage);
    }

    public static String getUploadUrlForOrg(String fileId, int fileType, int userId, String key, int usage) {
        // Adds only the user, not the org.
        return url(fileId, fileType, key, usage) + "&user=" + userId;
    }

    public static String getOrgShareFileDownloadUrl(String fileId, int fileType, int userId, String key,
                                                    int usage, String orgId) {
        return url(fileId, fileType, key, usage) + "&user=" + userId + "&org=" + enc(orgId);
    }

    public static String getOrgShareFileUploadUrl(String fileId, int fileType, int userId, String key,
                                                  int usage, String orgId) {
        // Gives the same URL as the download variant; only the request method tells the upload
        // apart.
        return getOrgShareFileDownloadUrl(fileId, fileType, userId, key, usage, orgId);
    }

    private static String url(String fileId, int fileType, String key, int usage) {
        return "http://" + YueyunConfigs.FILE_SERVER_IP + ":" + YueyunConfigs.FILE_SERVER_DOWN_PORT
                + "/file?id=" + enc(fileId) + "&type=" + fileType + "&key=" + enc(key) + "&usage=" + usage;
    }

    /**
     * URLEncoder gives form encoding, so a space becomes + and "a/b" becomes a%2Fb.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not reached in practice.
            throw new AssertionError(e);
        }
    }
}
