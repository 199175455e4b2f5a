package com.dravivan.commonlibs.image.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that takes photos with the camera, crops them and picks pictures from the app's
 * album (see PhotoHelper). Pictures end up as names in the user's folder (YFileHelper), scaled to
 * the screen width and turned upright.
 * <ul>
 * <li>takePhoto: the photo is ready as getInitPicName, then onCropComplete.</li>
 * <li>takePhotoAndCrop / choosePhotoAndCrop: the photo (or the picked picture, copied in) is
 * cropped; onCropPhoto(cropIntent) may change the crop before it starts. The cropped picture is
 * ready as getCropPicName, then onChooseCropComplete (by default onCropComplete). Without a crop
 * app the whole picture stands for the crop.</li>
 * <li>chooseMutilPhoto: the album's answer goes to onChooseMutilComplete(data, false,
 * requestCode), which copies the pictures in off the main thread (with a progress dialog) and
 * hands their names to onChooseMultiPicPrepareOk.</li>
 * </ul>
 * The names live in preferences, so they survive the activity being dropped while the camera is
 * open. Subclasses that override onActivityResult call super.
 */
public class PhotoActivity extends BaseActivity {
    protected static final int REQ_TAKE_PHOTO = 3021;
    protected static final int REQ_TAKE_PHOTO_CROP = 3022;
    protected static final int REQ_CHOOSE_CROP = 3023;
    protected static final int REQ_CROP = 3024;
    protected static final int REQ_CHOOSE_MULTI = 3025;
    private static final int DEFAULT_MULTI_LIMIT = 9;
    private static final String PREFS = "PHOTO_ACTIVITY";
    private static final String KEY_INIT = "init";
    private static final String KEY_CROP = "crop";

    private String get(String key) {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString(key, "");
    }

    private void put(String key, String value) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Name (in the user's folder) of the last photo taken, or of the last picture made. */
    public String getInitPicName() {
        return get(KEY_INIT);
    }

    /** Makes a new picture name the next getInitPicName returns (to write a picture into). */
    public void setInitPicName() {
        put(KEY_INIT, PhotoHelper.newPicName("init"));
    }

    /** Name of the last cropped picture. */
    public String getCropPicName() {
        return get(KEY_CROP);
    }

    protected void takePhoto() {
        startCamera(REQ_TAKE_PHOTO);
    }

    protected void takePhotoAndCrop() {
        startCamera(REQ_TAKE_PHOTO_CROP);
    }

    private void startCamera(int requestCode) {
        setInitPicName();
        try {
            startActivityForResult(PhotoHelper.cameraIntent(this, getInitPicName()), requestCode);
        } catch (RuntimeException e) {
            YLog.e(e);
            showTip("无法打开相机");
        }
    }

    protected void choosePhotoAndCrop() {
        startAlbum(1, REQ_CHOOSE_CROP);
    }

    protected void chooseMutilPhoto() {
        chooseMutilPhoto(DEFAULT_MULTI_LIMIT);
    }

    protected void chooseMutilPhoto(int sizeLimit) {
        startAlbum(sizeLimit, REQ_CHOOSE_MULTI);
    }

    private void startAlbum(int limit, int requestCode) {
        try {
            startActivityForResult(PhotoHelper.albumIntent(this, limit), requestCode);
        } catch (ClassNotFoundException | RuntimeException e) {
            YLog.e(e);
            showTip("无法打开相册");
        }
    }

    /** Crops the picture of this name into a new getCropPicName. */
    private void crop(String name) {
        put(KEY_CROP, PhotoHelper.newPicName("crop"));
        try {
            Intent intent = PhotoHelper.cropIntent(this, name, getCropPicName());
            onCropPhoto(intent);
            startActivityForResult(intent, REQ_CROP);
        } catch (RuntimeException e) {
            // no crop app: the whole picture stands for the crop
            YLog.e(e);
            put(KEY_CROP, name);
            onChooseCropComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                PhotoHelper.prepare(getInitPicName());
                onCropComplete();
                break;
            case REQ_TAKE_PHOTO_CROP:
                PhotoHelper.prepare(getInitPicName());
                crop(getInitPicName());
                break;
            case REQ_CHOOSE_CROP: {
                List<String> photos = PhotoHelper.photos(data);
                String name = photos.isEmpty() ? null : PhotoHelper.copyIn(photos.get(0));
                if (name != null) {
                    put(KEY_INIT, name);
                    crop(name);
                }
                break;
            }
            case REQ_CROP:
                onChooseCropComplete();
                break;
            case REQ_CHOOSE_MULTI:
                onChooseMutilComplete(data, false, requestCode);
                break;
            default:
                break;
        }
    }

    /** A photo is ready: getInitPicName after takePhoto (and, by default, a crop). */
    protected void onCropComplete() {
    }

    /** The crop is about to start with this intent; extras may be added here. */
    protected void onCropPhoto(Intent cropIntent) {
    }

    /** A crop is ready as getCropPicName; by default onCropComplete. */
    protected void onChooseCropComplete() {
        onCropComplete();
    }

    /**
     * The album answered: its pictures (a "choose_done" of false means none) are copied in and
     * handed on.
     */
    protected void onChooseMutilComplete(Intent data, boolean iscrop, int requestCode) {
        if (data != null && !data.getBooleanExtra("choose_done", true)) {
            return;
        }
        onChooseMutilComplete(PhotoHelper.photos(data));
    }

    /**
     * Copies the pictures at these paths into the user's folder off the main thread (with a
     * progress dialog), then hands their names to onChooseMultiPicPrepareOk.
     */
    @SuppressWarnings("unchecked")
    protected void onChooseMutilComplete(List<String> paths) {
        final List<String> photos = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
        if (photos.isEmpty()) {
            return;
        }
        showProgress("正在处理图片…");
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return PhotoHelper.copyIn(photos);
            }

            @Override
            protected void onPostExecute(List<String> names) {
                dismissProgress();
                if (!isFinishing()) {
                    onChooseMultiPicPrepareOk(names);
                }
            }
        }.execute();
    }

    /** The picked pictures are ready (names in the user's folder). */
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
    }
}
