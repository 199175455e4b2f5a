/*
 * Builds a launch intent from a copy of the caller's list plus start position and delete flags;
 * onCreate copies that list into mFiles, which the pager adapter, the index label and the returned
 * result all read. The result is set in onCreate and again after each deletion, so the caller gets
 * the current list however the viewer closes. A deletion removes the current entry, rebuilds every
 * page and then either closes the viewer on an empty list or refreshes the label.
 */
package com.dravivan.commonlibs.image.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for a list of photos, swiped left and right; a tap closes it.
 * <p>
 * Each entry is shown by its form: a local path (starting with "/" or "file:"), an http(s) URL,
 * or else a file-server id, loaded from OkHttpUtils.getPhotoUrlZoom + id. The callers' type
 * argument says where their ids came from; since the form tells that already, the viewer does not
 * need it.
 * <p>
 * Started for result, it returns the (possibly shortened) list as {@link #EXTRA_FILES}.
 */
public class PhotoDisplayActivity extends BaseActivity {
    /** Default request code of the for-result entry points. */
    public static final int REQUEST_CODE = 100;
    /**
     * Used both as the incoming list in the launch intent and as the list returned to the caller.
     */
    public static final String EXTRA_FILES = "EXTRA_FILES";
    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final String EXTRA_CAN_DELETE = "EXTRA_CAN_DELETE";
    private static final String EXTRA_EXIT_WHEN_EMPTY = "EXTRA_EXIT_WHEN_EMPTY";

    /**
     * The one list the pages, the index label and the result all read; only deleteCurrent shrinks
     * it.
     */
    private final ArrayList<String> mFiles = new ArrayList<>();
    private ViewPager mPager;
    private TextView mIndex;
    private PhotoAdapter mAdapter;

    /**
     * Shows files starting at position.
     */
    public static void jumpTcp(Context context, int position, List<String> files, String type) {
        Intent intent = createIntent(context, position, files, false, false);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows files starting at position, for result (REQUEST_CODE).
     */
    public static void jumpForResult(Activity activity, int position, List<String> files, String type) {
        activity.startActivityForResult(createIntent(activity, position, files, false, false), REQUEST_CODE);
    }

    /**
     * As jumpForResult; canDelete offers a delete button, the shortened list coming back as
     * EXTRA_FILES.
     */
    public static void jumpForResultExit(Activity activity, int position, List<String> files, String type,
                                         boolean canDelete) {
        // canDelete is also passed as exitWhenEmpty, so deleting the last photo here always closes
        // the viewer.
        activity.startActivityForResult(createIntent(activity, position, files, canDelete, canDelete), REQUEST_CODE);
    }

    /**
     * As jumpForResultExit, with requestCode (-1 for REQUEST_CODE) and whether deleting the last
     * photo closes the viewer.
     */
    public static void jumpForResultActivity(Activity activity, int position, List<String> files, String type,
                                             boolean canDelete, int requestCode, boolean exitWhenEmpty) {
        activity.startActivityForResult(createIntent(activity, position, files, canDelete, exitWhenEmpty),
                requestCode == -1 ? REQUEST_CODE : requestCode);
    }

    private static Intent createIntent(Context context, int position, List<String> files,
                                       boolean canDelete, boolean exitWhenEmpty) {
        // The list is copied, and null becomes an empty list, so the viewer never holds the
        // caller's own list.
        return new Intent(context, PhotoDisplayActivity.class)
                .putStringArrayListExtra(EXTRA_FILES, files == null ? new ArrayList<String>() : new ArrayList<>(files))
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_CAN_DELETE, canDelete)
                .putExtra(EXTRA_EXIT_WHEN_EMPTY, exitWhenEmpty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_photo_display);
        Intent intent = getIntent();
        // Null when the extra is missing; the viewer then starts with no pages.
        ArrayList<String> files = intent.getStringArrayListExtra(EXTRA_FILES);
        if (files != null) {
            mFiles.addAll(files);
        }
        mPager = (ViewPager) findViewById(R.id.common_photo_pager);
        mIndex = (TextView) findViewById(R.id.common_photo_index);
        mAdapter = new PhotoAdapter();
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // Position 0 is already the pager's first page, and out-of-range positions are ignored:
        // position 5 with 3 files stays on page 0.
        if (position > 0 && position < mFiles.size()) {
            mPager.setCurrentItem(position, false);
        }
        View delete = findViewById(R.id.common_photo_delete);
        if (intent.getBooleanExtra(EXTRA_CAN_DELETE, false)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        }
        updateIndex();
        // Setting the result now means a caller started for result gets RESULT_OK with the
        // unchanged list even when nothing is deleted.
        returnFiles();
    }

    private void deleteCurrent() {
        if (mFiles.isEmpty()) {
            return;
        }
        int current = mPager.getCurrentItem();
        // Removes by index, the pager's current item, so the entry shown is the one deleted.
        mFiles.remove(current);
        // getItemPosition returns POSITION_NONE, so this drops and rebuilds every page instead of
        // only the removed one.
        mAdapter.notifyDataSetChanged();
        returnFiles();
        // Without the exit flag the viewer stays open on an empty pager and the label is cleared.
        if (mFiles.isEmpty() && getIntent().getBooleanExtra(EXTRA_EXIT_WHEN_EMPTY, false)) {
            finish();
            return;
        }
        updateIndex();
    }

    private void returnFiles() {
        // A fresh copy, so later deletions do not change a result already handed to setResult.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_FILES, new ArrayList<>(mFiles)));
    }

    private void updateIndex() {
        if (mFiles.isEmpty()) {
            mIndex.setText("");
        } else {
            // The current item is zero-based, so the first of 3 photos passes 1 and 3 to the
            // format string.
            mIndex.setText(getString(R.string.common_photo_index, mPager.getCurrentItem() + 1, mFiles.size()));
        }
    }

    private void show(String file, ImageView view) {
        if (file == null) {
            return;
        }
        // A leading "/" is an absolute local path; a "file:" entry is already a URI; anything else
        // is remote, e.g. an id "abc" loads from getPhotoUrlZoom + "abc".
        if (file.startsWith("/")) {
            view.setImageURI(Uri.fromFile(new File(file)));
        } else if (file.startsWith("file:")) {
            view.setImageURI(Uri.parse(file));
        } else {
            String url = file.startsWith("http://") || file.startsWith("https://")
                    ? file : OkHttpUtils.getPhotoUrlZoom + file;
            // Glide.with(this) ties the load to this activity's lifecycle.
            Glide.with(this).load(url).into(view);
        }
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap closes the viewer; the result is already set, so the caller still gets
                    // the list.
                    finish();
                }
            });
            show(mFiles.get(position), image);
            // The page must be added to the container here; the pager does not add it itself.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged rebuild the pages after a deletion.
            return POSITION_NONE;
        }
    }
}
