/*
 * Unpacks the archive in doInBackground through unzip, whose byte count reaches onPostExecute.
 * onPostExecute ignores that count and calls the listener whenever one has been set by then, so a
 * missing, broken or partly unpacked archive is reported the same way as a full one. Each entry is
 * checked against the canonical output folder. Directory entries are created, existing files may
 * be kept, and file data is copied in 8 KB chunks.
 */
package com.dravivan.org.articaledit;

import android.content.Context;
import android.os.AsyncTask;

import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder off the main thread, then tells its listener on the main
 * thread; the listener hears also when the zip is missing or broken (what could be unpacked is
 * there). replaceAll false keeps files that are already there.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    public interface OnUnzipCompleteListener {
        void onUnzipComplete();
    }

    private final File mInput;
    private final File mOutput;
    private final boolean mReplaceAll;
    private OnUnzipCompleteListener mListener;

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
        mInput = new File(in);
        mOutput = new File(out);
        mReplaceAll = replaceAll;
    }

    public void setOnUnzipCompleteListener(OnUnzipCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long bytes) {
        if (mListener != null) {
            mListener.onUnzipComplete();
        }
    }

    /** Bytes written. */
    long unzip() {
        // Declared outside the try so that an IOException midway still returns the bytes copied
        // before it.
        long written = 0;
        if (!mInput.isFile()) {
            return 0;
        }
        // Made before any entry is read, so an archive with no entries still leaves the output
        // folder in place.
        mOutput.mkdirs();
        try (ZipFile zip = new ZipFile(mInput)) {
            // The trailing separator keeps the prefix test exact: with root /data/out/, an entry
            // resolving to /data/outside/a fails the test, though /data/out alone would have
            // matched it.
            String root = mOutput.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File target = new File(mOutput, e.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue; // an entry that would land outside the folder
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !mReplaceAll) {
                    continue;
                }
                // Parents are created here as well because an archive need not list a directory
                // entry before its files.
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(e); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        written += n;
                    }
                }
            }
        } catch (IOException e) {
            YLog.e(e);
        }
        return written;
    }
}
