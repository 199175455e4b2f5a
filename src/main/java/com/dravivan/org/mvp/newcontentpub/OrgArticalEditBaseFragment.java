/*
 * Builds an organization article as an ordered list of items: photos, recorded video and audio,
 * typed text and selected titles. Each item is an OrgPublishFileParam inserted at insertPosition
 * into both mFileList and mAdapter. Pickers and recorders are started with request codes, and
 * onActivityResult routes each result to its handler. Photos are scaled to screen width, turned
 * upright from their rotation tag and recompressed; album picks are processed in AsyncTasks. The
 * camera target name is kept in SharedPreferences between the capture request and its result.
 * Publishing runs through mTaskCallback: an upload success makes uploadTxtBody turn the list into
 * a text body and upload it, and the body's success leads to reqPubOrgContent.
 */
package com.dravivan.org.mvp.newcontentpub;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.helper.TempleteContentHelper;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.video.RMVideoRecordActivity;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.TitleDetailBean;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the upload start, the publish request, cover display, button handling and
 * draft saving; this class owns the item list and the media round trips.
 */
public abstract class OrgArticalEditBaseFragment extends BaseFragment {

    /**
     * 图片
     */
    public static final int CHOOSE_IMG_SIZE_LIMIT = 30;// 30 选择图片
    /**
     * The photo is read from the file named by getInitPath, not from the result Intent.
     */
    protected static final int REQUEST_CODE_TAKE_PHOTO = 10010; // 拍照
    /**
     * The album screen returns the selected paths in the "photos" extra; MultiPhotoTask prepares
     * them.
     */
    public static final int REQUEST_CODE_MUTI_CHOOSE_PHOTO = 10021; //多图片编辑
    /**
     * Uses the same album screen capped at one pick; the image goes to setupCover and is not added
     * to the list.
     */
    public static final int REQUEST_CODE_CHOOSE_COVER = 10022; //编辑封面
    /**
     * The result carries "path" and "duration" extras and becomes a type 2 list item.
     */
    public static final int REQUEST_CHOOSE_RECORD_AUDIO = 1023;//音频
    /**
     * Upper bound used by getAttSizeLimit; every list item counts against it, not only photos.
     */
    protected static final int MAX_PHOTO_COUNT = 30; //最大图片张数
    //video
    private static final int REQUEST_VIDEO = 1020;// 视频录制

    /*标题*/
    public static final int REQ_CODE_SELECT_TITLES = 3010;
    /**
     * Extra key under which the title picker returns its selection as a JSON list of
     * TitleDetailBean.
     */
    public static final String REQ_CODE_SELECT_TITLE_OR_PAPER = "REQ_CODE_SELECT_TITLE_OR_PAPER";

    /**
     * Preferences file and key that hold the current camera file name.
     */
    private static final String PHOTO_SHARE_NAME = "PHOTO_SHARE_NAME";
    private static final String SHARE_ID_INIT_PATH = "INIT_PATH";
    private static final String TAG = OrgArticalEditBaseFragment.class.getSimpleName();

    /**
     * Items in display order. getPublishItem casts entries to OrgPublishFileParam, so only that
     * type may be stored here.
     */
    protected List<FileParam> mFileList = new ArrayList<>();//列表所有条目
    protected String title;//标题
    protected String bodyFileId;//上传后返回的FileId

    /**
     * Rebuilt by uploadTxtBody to hold just the text body file.
     */
    protected List<FileParam> uploadFiles = new ArrayList<>();//要上传的文件
    /**
     * Per-item copies passed to TempleteContentHelper; cleared and refilled on each uploadTxtBody.
     */
    protected List<OrgPublishFileParam> pubItems = new ArrayList<>();
    /**
     * Kept in step with mFileList: each insert below goes to the same index in both.
     */
    protected IDynamicListViewAdapter mAdapter;
    /**
     * Index where new items go in mFileList and the adapter; only the title handlers advance it.
     */
    protected int insertPosition;
    /**
     * Body file built by uploadTxtBody; it keeps its old value when the body text is empty.
     */
    protected FileParam mTextFile;
    /**
     * Identifier returned for the body upload; mTaskCallback compares finished uploads against it.
     */
    protected String mIdentifier;//文件上传的Identifier

    /**
     * Optional views a subclass may set; each use below checks for null first.
     */
    protected TextView mVideoDuration;
    protected ImageView mImgVideobg;
    protected TextView mAudioDuration;
    protected LinearLayout mVideoItem;
    protected LinearLayout mAudioItem;

    /**
     * Makes a fresh time-based name and stores it, so each capture or copy writes to a new file
     * rather than over the previous one.
     */
    protected void setInitPath() {
        String path = new StringBuffer().append(DateUtil.currentTime()).append("init").append(".jpgt").toString();
        getPShare().edit().putString(SHARE_ID_INIT_PATH, path).apply();
    }

    //每次都要新的一张 直接根据时间命名 防止覆盖
    private String getInitPhotoName() {
        return new StringBuffer().append(DateUtil.currentTime()).append("init").append(".jpgt").toString();
    }

    /**
     * Returns the last name saved by setInitPath. Because it lives in SharedPreferences, the name
     * outlives this fragment instance.
     */
    protected String getInitPath() {
        return getPShare().getString(SHARE_ID_INIT_PATH, "");
    }

    private SharedPreferences getPShare() {
        return getActivity().getSharedPreferences(PHOTO_SHARE_NAME,
                Activity.MODE_PRIVATE);
    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        takePhoto(REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Stores a new target name first so EXTRA_OUTPUT points at a new file. Any exception while
     * building or starting the Intent, such as no app handling the capture, shows the check-camera
     * tip instead.
     */
    protected void takePhoto(int reqCode) {
        setInitPath();
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(YFileHelper.newFileByName(getInitPath())));
            startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            showTip(getString(R.string.check_camare));
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * 选择多张图片
     */
    protected void chooseMutilPhoto(int sizeLimit) {
        try {
            // The album screen is looked up by name, so a missing class only logs an exception and
            // nothing opens.
            Intent intent = new Intent(getActivity().getBaseContext(),
                    Class.forName("com.dravivan.commonlibs.image.photochooser.AlbumActivity"));
            intent.putExtra("max_size_limit", sizeLimit);
            startActivityForResult(intent, REQUEST_CODE_MUTI_CHOOSE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * 选择封面
     */
    protected void chooseCover() {
        try {
            // Same album screen as chooseMutilPhoto, limited to one pick and returned under the
            // cover code.
            Intent intent = new Intent(getActivity().getBaseContext(),
                    Class.forName("com.dravivan.commonlibs.image.photochooser.AlbumActivity"));
            intent.putExtra("max_size_limit", 1);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_COVER);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO:
                    // compressImage replaces the stored name with the compressed copy's name, so
                    // it must run before onTakePhotoComplete reads that name.
                    compressImage();
                    onTakePhotoComplete();
                    break;
                case REQUEST_VIDEO: {// 摄像返回
                    long dur_time = data.getLongExtra("duration", 0);
                    String path = data.getStringExtra("path");
                    handleVideoRecordBack(dur_time, path);
                }
                break;
                case REQUEST_CHOOSE_RECORD_AUDIO: {
                    if (data != null) {
                        String fileName = data.getStringExtra("path");
                        long duration = data.getLongExtra("duration", 0);
                        confirmAudioChoose(fileName, duration);
                    }
                }
                break;
                // Request code 200 returns typed text in the EDIT_CONTENT extra, which becomes a
                // type 7 item.
                case 200://输入内容返回
                    String wordContent = data.getStringExtra("EDIT_CONTENT");
                    handleInputWordBack(wordContent);
                    break;
                case REQ_CODE_SELECT_TITLES: {
                    if (data != null) {
                        String titles = data.getStringExtra(REQ_CODE_SELECT_TITLE_OR_PAPER);
                        handleTitleBack(titles);
                    }
                }
                break;
                case REQUEST_CODE_MUTI_CHOOSE_PHOTO: {
                    // This progress is dismissed in conformMultiImageChoose once MultiPhotoTask
                    // finishes.
                    showProgress(R.string.loding_pics);
                    onChooseMutilComplete(data, false, requestCode);
                    break;
                }
                case REQUEST_CODE_CHOOSE_COVER:
                    onChooseCoverComplete(data, true, requestCode);
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * 压缩默认的图片文件
     */
    protected void compressImage() {
        // Scales the capture to screen width, rotates it by its stored rotation degree, deletes
        // the raw file and writes a quality-compressed copy under a newly stored name.
        String oldName = getInitPath();
        int degree = YFileUtils.readPictureDegree(YFileHelper.getPathByName(oldName));
        Bitmap b = BitmapUtils.lessenUriImage(YFileHelper.getPathByName(oldName), UIUtils.getScreenWidth());
        Bitmap bitmap = BitmapUtils.rotaingImageView(degree, b);
        // The raw capture is removed before the new name is stored, so afterwards getInitPath
        // points only at the compressed file.
        YFileHelper.delFile(oldName);//删除旧的文件
        setInitPath();//重新保存内容
        BitmapUtils.compressImageByQuality(bitmap, getInitPath());//压缩文件
    }

    /**
     * 多图片编辑
     */
    protected void onChooseMutilComplete(Intent data, boolean iscrop, int requestCode) {
        // A null Intent does nothing; otherwise the "photos" list is processed off the main
        // thread.
        if (data != null) {
            List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");
            new MultiPhotoTask().execute(photos);
        }
    }

    protected void onChooseCoverComplete(Intent data, boolean iscrop, int requestCode) {
        if (data != null) {
            // onActivityResult calls this only with the cover code, which picks CoverTask; any
            // other code takes the multi-photo path.
            if (REQUEST_CODE_CHOOSE_COVER == requestCode) {
                List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");
                new CoverTask().execute(photos);
            } else {
                //multi
                List<String> photos = (ArrayList<String>) data.getSerializableExtra("photos");
                new MultiPhotoTask().execute(photos);
            }
        }
    }

    /**
     * Starts the same photo preparation from a list of paths instead of a picker result.
     */
    protected void onChooseMutilComplete(List<String> data) {
        if (data != null) {
            new MultiPhotoTask().execute(data);
        }
    }

    /**
     * Prepares picked photos in the background and hands their new names to
     * onChooseMultiPicPrepareOk on the main thread.
     */
    class MultiPhotoTask extends AsyncTask<List<String>, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> results = new ArrayList<>();
            List<String> photos = params[0];
            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i);
                // Invalid paths are skipped, so the result can be shorter than the input: three
                // picks with one missing file give two names.
                if (YFileUtils.isFileValid(path)) {
                    // Each prepared copy is written under its own time-based name; the picked file
                    // at path is only read.
                    String dstPhotoName = getInitPhotoName();
                    Bitmap b = BitmapUtils.lessenUriImage(path,
                            UIUtils.getScreenWidth());
                    int degree = YFileUtils.readPictureDegree(path);
                    Bitmap bitmap = BitmapUtils.rotaingImageView(degree, b);
                    BitmapUtils.compressImageByQuality(bitmap, dstPhotoName);
                    results.add(dstPhotoName);
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<String> dstPhotoNames) {
            onChooseMultiPicPrepareOk(dstPhotoNames);
        }
    }

    /**
     * Does the same per-photo preparation as MultiPhotoTask, but passes the results to
     * onChooseCoverPrepareOk.
     */
    class CoverTask extends AsyncTask<List<String>, Integer, List<String>> {
        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> results = new ArrayList<>();
            List<String> photos = params[0];
            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i);
                if (YFileUtils.isFileValid(path)) {
                    String dstPhotoName = getInitPhotoName();
                    Bitmap b = BitmapUtils.lessenUriImage(path,
                            UIUtils.getScreenWidth());
                    int degree = YFileUtils.readPictureDegree(path);
                    Bitmap bitmap = BitmapUtils.rotaingImageView(degree, b);
                    BitmapUtils.compressImageByQuality(bitmap, dstPhotoName);
                    results.add(dstPhotoName);
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<String> dstPhotoNames) {
            onChooseCoverPrepareOk(dstPhotoNames);
        }
    }

    //选择图片处理完毕后置顶处理相关逻辑
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
        conformMultiImageChoose(dstPhotoNames);
    }

    //封面处理相关逻辑
    public void onChooseCoverPrepareOk(List<String> dstPhotoNames) {
        conformCoverChoose(dstPhotoNames);
    }

    /**
     * 该方法为拍照完毕复制图片
     */
    protected void copyPhoto(String fullPath, int requestCode) {
        YLog.d("fullPath:" + fullPath);
        if (!YFileUtils.isFileValid(fullPath)) {
            if (isInvalid()) return;
            Toast.makeText(getActivity().getBaseContext(),
                    R.string.photo_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        setInitPath();
        Bitmap b = BitmapUtils.lessenUriImage(fullPath, UIUtils.getScreenWidth());
        int degree = YFileUtils.readPictureDegree(fullPath);
        Bitmap bitmap = BitmapUtils.rotaingImageView(degree, b);
        BitmapUtils.compressImageByQuality(bitmap, getInitPath());
        onTakePhotoComplete();
    }

    /**
     * 拍照成功
     */
    protected void onTakePhotoComplete() {
        // Uses the stored name, which by this point refers to the compressed file.
        confirmImageChoose(getInitPath());
    }

    //视频录制
    protected void vcameraClick() {
        // The video file is named from the current time; the recorder returns its path and
        // duration under REQUEST_VIDEO.
        String fname = YFileHelper.makeVideoName(String.valueOf(DateUtil.currentTime()));
        String path = YFileHelper.getPathByName(fname);
        RMVideoRecordActivity.jump(this, path, REQUEST_VIDEO);
    }

    private void handleVideoRecordBack(long dur_time, String path) {
        confirmVideoChoose(path, dur_time);
    }

    private void handleInputWordBack(String wordContent) {
        confirmInputWord(wordContent);
    }

    private void handleTitleBack(ArrayList<? extends Parcelable> titles) {
        for (TitleDetailBean title : (ArrayList<TitleDetailBean>) titles) {
            OrgPublishFileParam initParam = new OrgPublishFileParam();
            initParam.setFileType(9);
            initParam.setTitleDetail(title);
            mFileList.add(insertPosition, initParam);
            mAdapter.addData(insertPosition, initParam);
            insertPosition++;
        }
    }

    /**
     * Each parsed title becomes a type 9 item, and insertPosition is advanced so selection order
     * is kept. For example, titles A and B at position 2 land at 2 and 3, leaving insertPosition
     * at 4. A null parse result inserts nothing.
     */
    private void handleTitleBack(String titlesJsonString) {
        List<TitleDetailBean> selectedTitles = new Gson().fromJson(titlesJsonString, new TypeToken<List<TitleDetailBean>>() {}.getType());
        if (selectedTitles != null) {
            for (int i = 0; i < selectedTitles.size(); i++) {
                OrgPublishFileParam initParam = new OrgPublishFileParam();
                initParam.setFileType(9);
                initParam.setTitleDetail(selectedTitles.get(i));
                mFileList.add(insertPosition, initParam);
                mAdapter.addData(insertPosition, initParam);
                insertPosition++;
            }
        }
    }

    /**
     * insertPosition is not advanced here, so a later insert at the same position lands in front
     * of this text.
     */
    private void confirmInputWord(String wordContent) {
        hideSoftKeyboard();
        YLog.d(TAG, "wordContent =" + wordContent);

        OrgPublishFileParam initParam = new OrgPublishFileParam();
        initParam.setWord(wordContent);
        initParam.setFileType(7);
        mFileList.add(insertPosition, initParam);
        mAdapter.addData(insertPosition, initParam);
    }

    /**
     * Every path is inserted at the same unchanged insertPosition, so each later one goes in
     * front. Paths a and b at position 0 end up as b, a.
     */
    protected void conformMultiImageChoose(List<String> picPaths) {
        for (int i = 0; i < picPaths.size(); i++) {
            confirmImageChoose(picPaths.get(i));
        }
        dismissProgress();
    }
    
    /**
     * Each prepared path goes to confirmCoverChoose, and then the progress dialog is dismissed.
     */
    protected void conformCoverChoose(List<String> picPaths) {
        for (int i = 0; i < picPaths.size(); i++) {
            confirmCoverChoose(picPaths.get(i));
        }
        dismissProgress();
    }


    /**
     * Adds a recorded video as a type 3 item and, when the optional views are set, shows its
     * thumbnail and length in seconds.
     */
    protected void confirmVideoChoose(String path, long duration) {
        hideSoftKeyboard();
        YLog.d(TAG, "path =" + path + " duration= " + duration);
        OrgPublishFileParam initParam = new OrgPublishFileParam();
        initParam.setFileName(YFileUtils.getFileNameByRoute(path));
        // The file id is the name without its extension, so the name must contain a dot: clip.mp4
        // gives clip.
        initParam.setFileId(initParam.getFileName().substring(0, initParam.getFileName().lastIndexOf(".")));
        initParam.setPath(path);
        mFileList.add(insertPosition, initParam);
        mAdapter.addData(insertPosition, initParam);
        if (mVideoItem != null) {
            mVideoItem.setVisibility(View.VISIBLE);
        }
        if (mImgVideobg != null) {
            // dirPath holds the file name from getFileNameByRoute; a thumbnail is written under
            // makeThumbName of it and shown in mImgVideobg.
            String dirPath = YFileUtils.getFileNameByRoute(path);
            VideoUtil.createThumbs(path, YFileHelper.makeThumbName(dirPath));
            new MediaFileHelper(getActivity()).showImgFile(dirPath, 3, mImgVideobg, false);
        }
        if (mVideoDuration != null) {
            // Rounds milliseconds up to whole seconds: 1500 gives 2, 1000 gives 1, and 0 gives 1
            // because integer division truncates -1/1000 to 0.
            mVideoDuration.setText("" + ((int) ((duration - 1) / 1000 + 1)));
        }
        // initParam is the same object already stored in mFileList and the adapter, so these
        // setters still reach the stored item.
        initParam.setFileType(3);
        initParam.setDuration((int) ((duration - 1) / 1000 + 1));
        initParam.setFileName(YFileUtils.getFileNameByRoute(path));
    }

    //UPLOAD FILES FIRST AND PUBLISH ARTICLE
    protected abstract void uploadFilesAndPublish();

    //将文本正文上传
    protected void uploadTxtBody() {
        // Copies each list item's type, text, file id, duration and index into pubItems, then
        // renders them into one text body.
        pubItems.clear();
        for (int i = 0; i < mFileList.size(); i++) {
            OrgPublishFileParam item = new OrgPublishFileParam();
            OrgPublishFileParam fileParam = getPublishItem(i);
            int fileType = fileParam.getFileType();
            item.setFileType(fileType);
            item.setWord(fileParam.getWord());
            item.setFileId(fileParam.getFileId());
            item.setDuration(fileParam.getDuration());
            item.setIndex(i);

            // Type 1 images and type 3 videos also carry width and height; videos add their
            // thumbnail, and type 9 titles add only the title id.
            if (fileType == 1) {
                item.setPicW(fileParam.getPicW());
                item.setPicH(fileParam.getPicH());

            } else if (fileType == 3) {
                item.setVideoThumbFileParam(fileParam.getVideoThumbFileParam());
                item.setPicW(fileParam.getPicW());
                item.setPicH(fileParam.getPicH());

            } else if (fileType == 9) {
                item.setTitleId(fileParam.getTitleDetail().getId());
            }
            pubItems.add(item);
        }

        String body = TempleteContentHelper.getTempleteContentTxtBody(
                pubItems, null);

        // An empty body leaves mTextFile unchanged, so the upload below sends whatever it held
        // before, possibly null.
        if (body.getBytes().length > 0) {
            mTextFile = new OrgPublishFileParam();
            String initBodyFileName = DateUtil.currentTime() + "init.txt";
            FileUtils.createWriteFileContent(initBodyFileName, body.getBytes());
            mTextFile.setFileName(initBodyFileName);
            mTextFile.setFileId(YFileHelper.getFileIdByName(initBodyFileName));
            mTextFile.setFileType(7);
        }
        uploadFiles.clear();
        // uploadFiles is cut down to the body file alone; the returned identifier lets
        // mTaskCallback recognise when this upload finishes.
        uploadFiles.add(mTextFile);// 第一个为正文
        mIdentifier = PublishFileUploaderTcp.getInstance().uploadAttachs(
                uploadFiles, mTaskCallback);
    }

    //上传任务回调
    protected PublishFileUploaderTcp.TaskCallback mTaskCallback = new PublishFileUploaderTcp.TaskCallback() {
        @Override
        public synchronized void callback(String initFileId, boolean success) {
            if (success) {
                // Only the success whose id matches mIdentifier marks the body as uploaded. Any
                // earlier success starts uploadTxtBody, and the body's own success goes on to
                // reqPubOrgContent.
                if (mTextFile != null && mIdentifier.equals(initFileId)) {
                    isUploadTxtBody = true;
                }
                if (!isUploadTxtBody) {
                    uploadTxtBody();
                } else {
                    reqPubOrgContent();
                }
            } else {
                // Any failed upload stops the chain and shows a retry-later tip.
                dismissProgress();
                //失败提示
                showTip(getString(R.string.upload_failed_try_later));
            }
        }
    };
    protected abstract void reqPubOrgContent();

    /**
     * Throws ClassCastException if an entry is a plain FileParam.
     */
    protected OrgPublishFileParam getPublishItem(int position) {
        return (OrgPublishFileParam) mFileList.get(position);
    }

    /**
     * Set by mTaskCallback when the body upload succeeds; while it is false, an upload success
     * triggers uploadTxtBody.
     */
    boolean isUploadTxtBody = false;

    //确定选择图片
    protected void confirmImageChoose(String fileName) {
        hideSoftKeyboard();
        OrgPublishFileParam file = new OrgPublishFileParam();
        file.setFileType(1);
        file.setFileName(fileName);
        int[] wh = BitmapUtils.getBitmapWidthHeight(YFileHelper.getPathByName(fileName));
        file.setPicW(wh[0]);
        file.setPicH(wh[1]);
        mFileList.add(insertPosition, file);
        mAdapter.addData(insertPosition, file);
    }
    
    /**
     * Measures the picked image like confirmImageChoose but does not add it to the list; only its
     * full path reaches setupCover.
     */
    protected void confirmCoverChoose(String fileName) {
        hideSoftKeyboard();
        OrgPublishFileParam file = new OrgPublishFileParam();
        file.setFileType(1);
        file.setFileName(fileName);
        int[] wh = BitmapUtils.getBitmapWidthHeight(YFileHelper.getPathByName(fileName));
        file.setPicW(wh[0]);
        file.setPicH(wh[1]);
        String coverPath = YFileHelper.getPathByName(file.getFileName());
        setupCover(coverPath);
    }

    protected abstract void setupCover(String coverPath);


    //确定录制音频
    protected void confirmAudioChoose(String fileName, long duration) {
        hideSoftKeyboard();
        OrgPublishFileParam initParam = new OrgPublishFileParam();
        initParam.setFileName(fileName);
        if (mAudioDuration != null) {
            //注意activity界面不一样
            if ("PublishActivity".equals(getActivity().getClass().getSimpleName())) {
                mAudioDuration.setText(DateUtil.format((duration * 1000), "ss"));
            } else {
                mAudioDuration.setText("00:00\\" + DateUtil.format((duration * 1000), "mm:ss"));
            }
        }
        mFileList.add(insertPosition, initParam);
        // The adapter may be null here; the item still goes into mFileList.
        if (mAdapter != null) {
            mAdapter.addData(insertPosition, initParam);
        }
        if (mAudioItem != null) {
            mAudioItem.setVisibility(View.VISIBLE);
        }
        initParam.setFileType(2);
        initParam.setFileName(fileName);
        initParam.setDuration((int) duration);
    }

    /**
     * Returns the remaining item slots, never below zero: 28 items give 2, and 35 items give 0.
     */
    protected int getAttSizeLimit() {
        int limit;
        if (mFileList == null) {
            limit = MAX_PHOTO_COUNT;
        } else {
            limit = MAX_PHOTO_COUNT - mFileList.size();
            if (limit < 0) {
                limit = 0;
            }
        }
        return limit;
    }


    /**
     * Forwards every click to onButtonClick so subclasses handle all buttons in one place.
     */
    protected View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    protected abstract void onButtonClick(View view);

    protected abstract void saveOrUpdateDraft();
}
