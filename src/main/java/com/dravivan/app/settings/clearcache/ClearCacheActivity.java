/*
 * One file list from cacheFiles drives both the size shown and the deletion. The internal and
 * external cache folders are taken whole, and the user folder only for files with the media
 * endings. Clearing deletes each file, empties Glide's memory cache and then measures again, so
 * the label shows what is left.
 */
package com.dravivan.app.settings.clearcache;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows how much space the caches take and clears them on confirmation: the app's cache folders
 * (Glide's pictures among them) and the pictures, voice and video files downloaded into the
 * user's folder, which are fetched again when needed.
 */
public class ClearCacheActivity extends BaseActivity {
    /** Endings of the downloaded media files of the user's folder (YFileHelper's names). */
    private static final String[] MEDIA_ENDINGS = {".jpg", ".amr", ".mp3", ".mp4"};

    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.cache_title));
        title.showActionLeftIcon(true);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sizeView = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.btn_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showTwoButtonDialog(ClearCacheActivity.this, new DialogUtil.DialogParams(null,
                        getString(R.string.cache_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        if (button.getId() == R.id.dialog_sure_btn) {
                            clear();
                        }
                    }
                }));
            }
        });
        showSize();
    }

    private void showSize() {
        // Sums the file lengths; files of 1000 and 2048 bytes give 3048, which Formatter turns
        // into a short readable size.
        long total = 0;
        for (File f : cacheFiles()) {
            total += f.length();
        }
        sizeView.setText(getString(R.string.cache_size, Formatter.formatFileSize(this, total)));
    }

    private void clear() {
        for (File f : cacheFiles()) {
            // A file that cannot be deleted now is marked for removal when the VM exits; until
            // then it still counts in the size shown next.
            if (!f.delete()) {
                f.deleteOnExit();
            }
        }
        try {
            // If Glide throws here, clear still goes on to measure again and show its message.
            Glide.get(this).clearMemory();
        } catch (RuntimeException ignored) {
            // no Glide yet
        }
        showSize();
        ToastUtils.showMessage(getString(R.string.cache_cleared));
    }

    /** Every file counted as cache. */
    List<File> cacheFiles() {
        List<File> files = new ArrayList<>();
        collect(getCacheDir(), files, null);
        collect(getExternalCacheDir(), files, null);
        try {
            // When getUserDir throws, the user folder is skipped and the app cache folders still
            // count.
            collect(new File(YFileHelper.getUserDir()), files, MEDIA_ENDINGS);
        } catch (RuntimeException ignored) {
            // no user folder
        }
        return files;
    }

    /**
     * Walks a folder depth-first and passes the same endings filter down. Folders are entered but
     * never added, so only files are deleted and empty folders remain. A null folder, or a listing
     * that returns null, adds nothing.
     */
    private static void collect(File dir, List<File> into, String[] endings) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, into, endings);
            } else if (endings == null || endsWithAny(f.getName(), endings)) {
                into.add(f);
            }
        }
    }

    private static boolean endsWithAny(String name, String[] endings) {
        // Matching is done in lower case with Locale.ROOT, so "CLIP.MP4" matches ".mp4" whatever
        // the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String e : endings) {
            if (lower.endsWith(e)) {
                return true;
            }
        }
        return false;
    }
}
