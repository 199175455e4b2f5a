package com.dravivan.commonlibs.image.photochooser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's pictures (MediaStore) to check up to a limit.
 * <p>
 * In: "max_size_limit" (int, default 9; 1 makes it single choice) and "SELECTED_PICS" (paths the
 * caller already has, kept in {@link #selectedItems}). Out (RESULT_OK, on the title's done
 * button): "photos", an ArrayList of the checked paths in grid order, and "choose_done" true.
 * <p>
 * Subclasses may change what the grid shows ({@link #loadPictures}, run off the UI thread), how a
 * click checks ({@link #onPosClick}) and what done does ({@link #onRightClick}). Each cell's check
 * mark is tagged with its position, so {@code gridView.findViewWithTag(pos)} finds it while laid
 * out.
 */
public class MultiPhotoSelectActivity extends BaseActivity {
    public static final String EXTRA_LIMIT = "max_size_limit";
    public static final String EXTRA_SELECTED = "SELECTED_PICS";
    public static final String EXTRA_PHOTOS = "photos";
    private static final int REQ_READ_IMAGES = 31;
    private static final int DEFAULT_LIMIT = 9;

    /** The most pictures that may be checked. */
    protected int size = DEFAULT_LIMIT;
    /** Checked positions of {@link #imageUrls}. */
    protected final SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();
    /** The paths the grid shows. */
    protected List<String> imageUrls = new ArrayList<>();
    /** The paths the caller handed in. */
    protected List<String> selectedItems = new ArrayList<>();
    protected GridView gridView;
    protected BaseAdapter imageAdapter;
    private TitleModule mTitle;
    private View mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_select_misc20);
        initParams();
        initViews();
        if (needsPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{readPermission()}, REQ_READ_IMAGES);
        } else {
            startLoading();
        }
    }

    /** Reads the intent: the limit and the caller's pictures. */
    protected void initParams() {
        size = Math.max(1, getIntent().getIntExtra(EXTRA_LIMIT, DEFAULT_LIMIT));
        ArrayList<String> pre = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        selectedItems = pre == null ? new ArrayList<String>() : pre;
    }

    private void initViews() {
        mTitle = new TitleModule(findViewById(R.id.title_container));
        mTitle.initActionMode(true, false, true, true, false);
        mTitle.setActionTitle(getString(R.string.misc20_album_title));
        mTitle.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitle.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        updateDoneText();
        mEmpty = findViewById(R.id.misc20_album_empty);
        gridView = (GridView) findViewById(R.id.misc20_photo_grid);
        imageAdapter = new ImageAdapter();
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPosClick(position);
                updateDoneText();
            }
        });
    }

    private void startLoading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list;
                try {
                    list = loadPictures(null);
                } catch (RuntimeException e) {
                    YLog.e(e);
                    list = null;
                }
                final List<String> result = list == null ? new ArrayList<String>() : list;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        imageUrls = result;
                        mEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                        imageAdapter.notifyDataSetChanged();
                        updateDoneText();
                    }
                });
            }
        }, "album-load").start();
    }

    /**
     * The pictures to show, newest first, from MediaStore; only those of the folder (bucket) of
     * that name when bucket is not empty. Runs off the UI thread; null or an empty list shows none.
     */
    protected List<String> loadPictures(String bucket) {
        List<String> out = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(bucket)) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
            args = new String[]{bucket};
        }
        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, selection, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    out.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: nothing to show
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    /** A cell was clicked: checks or unchecks it, within the limit (a limit of 1 moves the check). */
    protected void onPosClick(int pos) {
        if (mSparseBooleanArray.get(pos)) {
            mSparseBooleanArray.delete(pos);
        } else if (size == 1) {
            mSparseBooleanArray.clear();
            mSparseBooleanArray.put(pos, true);
        } else if (mSparseBooleanArray.size() >= size) {
            Toast.makeText(this, getString(R.string.misc20_album_limit, size), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSparseBooleanArray.put(pos, true);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /** Done: answers the checked paths ("photos"), or asks for a choice when none is checked. */
    protected void onRightClick() {
        ArrayList<String> photos = checkedPaths();
        if (photos.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_choose_pics), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PHOTOS, photos);
        data.putExtra("choose_done", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The checked paths in grid order. */
    protected ArrayList<String> checkedPaths() {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < mSparseBooleanArray.size(); i++) {
            int position = mSparseBooleanArray.keyAt(i);
            if (mSparseBooleanArray.valueAt(i) && position >= 0 && position < imageUrls.size()) {
                photos.add(imageUrls.get(position));
            }
        }
        return photos;
    }

    private void updateDoneText() {
        if (mTitle != null) {
            mTitle.setActionRightText(getString(R.string.misc20_album_done)
                    + "(" + mSparseBooleanArray.size() + "/" + size + ")");
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean needsPermission() {
        return Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this, readPermission()) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_READ_IMAGES) {
            // refused: the query finds nothing and the grid says so
            startLoading();
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public String getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiPhotoSelectActivity.this)
                        .inflate(R.layout.item_multi_photo_misc20, parent, false);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.misc20_photo);
            View check = convertView.findViewById(R.id.misc20_photo_check);
            check.setTag(position);
            check.setVisibility(mSparseBooleanArray.get(position) ? View.VISIBLE : View.GONE);
            Glide.with(MultiPhotoSelectActivity.this).load(new File(getItem(position)))
                    .centerCrop().into(photo);
            return convertView;
        }
    }
}
