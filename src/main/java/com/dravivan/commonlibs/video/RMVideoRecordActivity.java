/*
 * Hands video capture to whichever app answers ACTION_VIDEO_CAPTURE, asks it to write to the path
 * given in the extra, and turns its answer into this activity's own result. onCreate prepares the
 * folder and starts the capture once. onActivityResult checks that a non-empty file exists at the
 * path before returning RESULT_OK with the path and the duration read from the file, and it
 * finishes the activity in either case.
 */
package com.dravivan.commonlibs.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseActivity;

import java.io.File;

/**
 * Records a video into the given path with the device's camera app. Extra in: "path". Result
 * RESULT_OK with "path" and "duration" (ms); RESULT_CANCELED when nothing was recorded.
 */
public class RMVideoRecordActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    private static final int REQ_CAPTURE = 1;

    private String mPath;

    public static void jump(Fragment fragment, String path, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), RMVideoRecordActivity.class)
                .putExtra(EXTRA_PATH, path), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        // After a recreation the capture was already started, so it must not be started again;
        // mPath is still read from the intent above.
        if (savedInstanceState != null) {
            return;
        }
        // A null path becomes the empty path, whose parent is null, so no folder is made.
        File f = new File(mPath == null ? "" : mPath);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        // EXTRA_DURATION_LIMIT is in seconds, so the capture app is asked to stop at one minute.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        try {
            startActivityForResult(capture, REQ_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "无法启动摄像", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File f = new File(mPath == null ? "" : mPath);
        // The capture app's RESULT_OK alone is not enough: the file must also exist and be
        // non-empty, so a cancelled or failed recording returns RESULT_CANCELED.
        if (requestCode == REQ_CAPTURE && resultCode == RESULT_OK && f.isFile() && f.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("path", mPath).putExtra("duration", duration(mPath)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static long duration(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata holds the duration as a string of milliseconds; a missing value gives
            // 0, and so does one that fails to parse, through the RuntimeException catch.
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
