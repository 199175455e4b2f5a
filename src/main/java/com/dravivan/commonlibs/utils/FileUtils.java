package com.dravivan.commonlibs.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Files in the user's folder (by name) and opening files with other apps.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Writes content to fileName in the user's folder, replacing it; false on failure. */
    public static boolean createWriteFileContent(String fileName, byte[] content) {
        File f = new File(YFileHelper.getPathByName(fileName));
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            YLog.e(e);
            return false;
        }
    }

    /** The text (UTF-8) of fileName in the user's folder, or "" when it can't be read. */
    public static String readTxtFileContent(String fileName) {
        return YFileHelper.readToString(YFileHelper.getPathByName(fileName));
    }

    /** As readTxtFileContent; trim true drops leading and trailing blanks. */
    public static String readTxtFileContent(String fileName, boolean trim) {
        String s = readTxtFileContent(fileName);
        return trim ? s.trim() : s;
    }

    /** The MIME type by the file's extension (any type when unknown). */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if ("mp3".equals(ext) || "amr".equals(ext) || "aac".equals(ext)) {
                type = "audio/*";
            } else if ("mp4".equals(ext) || "3gp".equals(ext)) {
                type = "video/*";
            } else if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "jpgt".equals(ext)) {
                type = "image/*";
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    /** The first bytes of the file as upper-case hex (4 bytes), or "" when it can't be read. */
    public static String getFileHeader(String path) {
        byte[] b = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            int n = in.read(b);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append(String.format(Locale.US, "%02X", b[i]));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /** Opens the file with an app that can view it; a toast when none can. */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
