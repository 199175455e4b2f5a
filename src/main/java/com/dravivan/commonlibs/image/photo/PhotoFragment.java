package com.dravivan.commonlibs.image.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that takes photos with the camera, crops them, and picks pictures from the album
 * (commonlibs.image.photochooser.AlbumActivity, by class name). Pictures end up as names in the
 * user's folder (YFileHelper), scaled to the screen width and turned upright.
 * <p>
 * Hooks: onCropComplete (a taken or cropped photo is ready: getInitPicName, or getCropPicName
 * after a crop), onCropPhoto(Intent) (a crop came back), onChooseCropComplete,
 * onChooseMutilComplete(Intent) (the album answered), onChooseMultiPicPrepareOk(names) (the picked
 * pictures are ready).
 */
public class PhotoFragment extends BaseFragment {
    protected static final int REQ_TAKE_PHOTO = 3021;
    protected static final int REQ_TAKE_PHOTO_CROP = 3022;
    protected static final int REQ_CHOOSE_CROP = 3023;
    protected static final int REQ_CROP = 3024;
    protected static final int REQ_CHOOSE_MULTI = 3025;
    private static final String PREFS = "PHOTO_FRAGMENT";

    private String get(String key) {
        return getActivity() == null ? "" : getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getString(key, "");
    }

    private void put(String key, String value) {
        if (getActivity() != null) {
            getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    /** Name (in the user's folder) of the last photo taken or picked. */
    public String getInitPicName() {
        return get("init");
    }

    public void setInitPicName(String name) {
        put("init", name);
    }

    /** Name of the last cropped photo. */
    public String getCropPicName() {
        return get("crop");
    }

    private static String newName(String tag) {
        return DateUtil.currentTime() + tag + ".jpg";
    }

    protected void takePhoto() {
        takePhoto(REQ_TAKE_PHOTO);
    }

    protected void takePhotoAndCrop() {
        takePhoto(REQ_TAKE_PHOTO_CROP);
    }

    private void takePhoto(int req) {
        setInitPicName(newName("init"));
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(YFileHelper.newFileByName(getInitPicName())));
            startActivityForResult(intent, req);
        } catch (Exception e) {
            YLog.e(e);
            showTip("无法打开相机");
        }
    }

    protected void choosePhotoAndCrop() {
        chooseFromAlbum(1, REQ_CHOOSE_CROP);
    }

    protected void chooseMutilPhoto() {
        chooseMutilPhoto(9);
    }

    protected void chooseMutilPhoto(int sizeLimit) {
        chooseFromAlbum(sizeLimit, REQ_CHOOSE_MULTI);
    }

    private void chooseFromAlbum(int limit, int req) {
        try {
            Intent intent = new Intent(getActivity(), Class.forName("com.dravivan.commonlibs.image.photochooser.AlbumActivity"));
            intent.putExtra("max_size_limit", limit);
            startActivityForResult(intent, req);
        } catch (Exception e) {
            YLog.e(e);
            showTip("无法打开相册");
        }
    }

    /** Starts the system crop on the picture of this name (square, into getCropPicName). */
    protected void cropPhoto(String name) {
        put("crop", newName("crop"));
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(YFileHelper.getFileByName(name)), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(YFileHelper.newFileByName(getCropPicName())));
            startActivityForResult(intent, REQ_CROP);
        } catch (Exception e) {
            // no crop app: the whole picture is used
            YLog.e(e);
            put("crop", name);
            onCropComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                prepare(getInitPicName());
                onCropComplete();
                break;
            case REQ_TAKE_PHOTO_CROP:
                prepare(getInitPicName());
                cropPhoto(getInitPicName());
                break;
            case REQ_CHOOSE_CROP:
                onChooseCropComplete(data);
                break;
            case REQ_CROP:
                onCropPhoto(data);
                break;
            case REQ_CHOOSE_MULTI:
                onChooseMutilComplete(data);
                break;
            default:
                break;
        }
    }

    /** Scales the picture of this name to the screen width and turns it upright, in place. */
    private static void prepare(String name) {
        String path = YFileHelper.getPathByName(name);
        if (!YFileUtils.isFileValid(path)) {
            return;
        }
        Bitmap b = BitmapUtils.rotaingImageView(YFileUtils.readPictureDegree(path),
                BitmapUtils.lessenUriImage(path, UIUtils.getScreenWidth()));
        BitmapUtils.compressImageByQuality(b, name);
    }

    /** A photo is ready: getInitPicName (taken) or getCropPicName (cropped). */
    protected void onCropComplete() {
    }

    /** The crop answered; by default the cropped photo is ready. */
    protected void onCropPhoto(Intent data) {
        onCropComplete();
    }

    /** One picture was picked to be cropped: it is copied into the user's folder and cropped. */
    protected void onChooseCropComplete(Intent data) {
        List<String> photos = photos(data);
        if (photos.isEmpty()) {
            return;
        }
        String name = newName("init");
        Bitmap b = BitmapUtils.rotaingImageView(YFileUtils.readPictureDegree(photos.get(0)),
                BitmapUtils.lessenUriImage(photos.get(0), UIUtils.getScreenWidth()));
        BitmapUtils.compressImageByQuality(b, name);
        setInitPicName(name);
        cropPhoto(name);
    }

    /** Pictures were picked: each is copied into the user's folder off the main thread. */
    @SuppressWarnings("unchecked")
    protected void onChooseMutilComplete(Intent data) {
        final List<String> photos = photos(data);
        if (photos.isEmpty()) {
            return;
        }
        showProgress("正在处理图片…");
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    String path = photos.get(i);
                    if (!YFileUtils.isFileValid(path)) {
                        continue;
                    }
                    String name = DateUtil.currentTime() + "_" + i + "init.jpg";
                    Bitmap b = BitmapUtils.rotaingImageView(YFileUtils.readPictureDegree(path),
                            BitmapUtils.lessenUriImage(path, UIUtils.getScreenWidth()));
                    if (BitmapUtils.compressImageByQuality(b, name)) {
                        names.add(name);
                    }
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                dismissProgress();
                if (!isInvalid()) {
                    onChooseMultiPicPrepareOk(names);
                }
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    private static List<String> photos(Intent data) {
        Object o = data == null ? null : data.getSerializableExtra("photos");
        return o instanceof List ? new ArrayList<>((List<String>) o) : new ArrayList<String>();
    }

    /** The picked pictures are ready (names in the user's folder). */
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
    }

    public void hideSoftKeyboards() {
        hideSoftKeyboard();
    }
}
