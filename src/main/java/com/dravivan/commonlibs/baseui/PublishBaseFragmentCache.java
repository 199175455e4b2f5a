package com.dravivan.commonlibs.baseui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.audio.RecordStatusCallback;
import com.dravivan.commonlibs.audio.RecorderPanelMP3;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.image.photo.PhotoHelper;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.video.RMVideoRecordActivity;
import com.dravivan.commonlibs.video.VideoPlayActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpProgressor;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the publish screens (class notices, homework, circle posts, albums, shares, comments,
 * org documents) that sit in a host activity's fragment_pub_container: the host's title buttons
 * call {@link #send()} and, before leaving, {@link #isHaveData()}.
 * <p>
 * <b>Photos.</b> takePhoto / choosePhoto / takePhotoAndCrop / choosePhotoAndCrop / chooseMutilPhoto
 * with the hooks onCropComplete, onCropPhoto(cropIntent), onChooseCropComplete,
 * onChooseMutilComplete and onChooseMultiPicPrepareOk, as in PhotoActivity (PhotoHelper holds
 * the shared part). {@link com.dravivan.commonlibs.image.photo.PhotoFragment} is this class
 * without the form, for screens that only want the photos.
 * <p>
 * <b>The form</b> (fragment_publish_common): title mTitle (hidden by default), text mContant,
 * the attachments mFileList in a grid (mAdapter), the media buttons mMediaChoose (album,
 * camera, video, voice: onButtonClick), the class row mChooseClass / mClassChoose and the
 * subject row mChooseSubject / mSubjectChoose (hidden by default), and the press-to-talk panel
 * mRecordPanel (RecorderPanelMP3). onCreateView makes it, then calls setViewVisiable, where the
 * screen shows, hides and fills what it needs. PublishBaseFragment lets its screens bring a
 * layout of their own (getLayoutRes, initCommonViews, initViews, initAdapter).
 * <p>
 * <b>Sending.</b> The default send: mSendTempFileList takes the attachments, isContentValidate
 * checks; text longer than getMaxConentCount goes into a text file mTextFile (obtainFileContent
 * chooses what of it). Attachments not uploaded yet, then the text file, are posted to the file
 * server (FileHttpManager, URL from getUploadUrl) and get their file ids; then doSend makes the
 * request, with mCallBack as its callback. Upload events reach handleMessage on the main thread:
 * 1030 progress (getProgress), 1050 an attachment failed, 1060 the text file is up (data
 * "txt_file_id"; doSend follows), 1070 the text file failed. reUpload retries one file.
 * <p>
 * <b>The cache.</b> mCallBack hands the results of the form's service (isCurrentService) to
 * saveCallBackData at once, and to callBackInUiImpl on the main thread; a result that comes
 * while the screen is away (isInvalid) is kept and handed over when it comes back (onResume).
 * {@link PublishBaseFragment} is the same form without this keeping.
 */
public abstract class PublishBaseFragmentCache extends BaseFragment {
    // ---- request codes (activity results) and permission request codes
    protected static final int REQ_TAKE_PHOTO = 3021;
    protected static final int REQ_TAKE_PHOTO_CROP = 3022;
    protected static final int REQ_CHOOSE_CROP = 3023;
    protected static final int REQ_CROP = 3024;
    protected static final int REQ_CHOOSE_MULTI = 3025;
    protected static final int REQ_VIDEO = 3026;
    protected static final int REQ_CHOOSE_ONE = 3027;
    private static final int PERM_CAMERA = 0x61;
    private static final int PERM_VIDEO = 0x62;
    private static final int PERM_AUDIO = 0x63;

    // ---- messages to handleMessage
    protected static final int MSG_UPLOAD_PROGRESS = 1030;
    protected static final int MSG_UPLOAD_FAILED = 1050;
    protected static final int MSG_TEXT_UPLOADED = 1060;
    protected static final int MSG_TEXT_UPLOAD_FAILED = 1070;

    /** How many attachments the form takes. */
    protected static final int MAX_ATTACHMENTS = 9;
    private static final int DEFAULT_INPUT_LENGTH = 1000;
    private static final String PREFS = "PHOTO_FRAGMENT";
    private static final String KEY_INIT = "init";
    private static final String KEY_CROP = "crop";
    private static final String STATE_FILES = "publish_files";

    // ---- the form
    protected EditText mTitle;
    protected EditText mContant;
    protected View mMediaChoose;
    protected View mChooseImg;
    protected View mChooseCamera;
    protected View mChooseVedio;
    protected View mChooseAudio;
    protected View mChooseClass;
    protected TextView mClassChoose;
    protected View mChooseSubject;
    protected TextView mSubjectChoose;
    protected View mRecordPanel;
    /**
     * Single voice / video summary views of layouts that show them (the default form shows every
     * attachment in its grid and leaves these null).
     */
    protected View mAudioItem;
    protected TextView mAudioDuration;
    protected View mVideoItem;
    protected ImageView mImgVideobg;
    protected TextView mVideoDuration;
    /** The adapter of the attachments (by default the grid's, over mFileList). */
    protected BaseAdapter mAdapter;

    /** The attachments: pictures (type 1), voice (2), video (3). */
    protected List<FileParam> mFileList = new ArrayList<>();
    /** The attachments of the send under way. */
    protected List<FileParam> mSendTempFileList = new ArrayList<>();
    /** The text file of a long text (type 7), null when the text goes as it is. */
    protected FileParam mTextFile;

    protected View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /** The callback of the form's requests (see the class comment). */
    protected INotifyCallBack<UIData> mCallBack = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(final UIData data) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onResult(data);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(data);
                    }
                });
            }
        }
    };

    private GridView mFileGrid;
    private RecorderPanelMP3 mRecorder;
    private final IMPlayerWrapper mPlayer = new IMPlayerWrapper();
    private final UiHandler mHandler = new UiHandler(this);
    private final Map<String, Integer> mProgress = new ConcurrentHashMap<>();
    private List<FileParam> mUploadQueue = new ArrayList<>();
    private UIData mPendingResult;
    private final boolean mKeepLateResults;
    private boolean mInCrop;

    public PublishBaseFragmentCache() {
        this(true);
    }

    /** keepLateResults: whether a result that comes while the screen is away waits for it. */
    PublishBaseFragmentCache(boolean keepLateResults) {
        mKeepLateResults = keepLateResults;
    }

    // =====================================================================================
    // lifecycle

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable files = savedInstanceState == null ? null : savedInstanceState.getSerializable(STATE_FILES);
        if (files instanceof ArrayList) {
            mFileList = (ArrayList<FileParam>) files;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(formLayout(), container, false);
        makeForm(root);
        setViewVisiable();
        return root;
    }

    /** The form's layout (PublishBaseFragment lets its screens choose it). */
    int formLayout() {
        return R.layout.fragment_publish_common;
    }

    /** Finds and wires the form's views (PublishBaseFragment splits this into hooks). */
    void makeForm(View root) {
        findFormViews(root);
        setUpFileGrid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFileList instanceof Serializable) {
            outState.putSerializable(STATE_FILES, (Serializable) mFileList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPendingResult != null && !isInvalid()) {
            UIData result = mPendingResult;
            mPendingResult = null;
            callBackInUiImpl(result.getData(), result.getMid(), result.getFuncId(), result.getErrorCode());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecorder != null) {
            mRecorder.release();
        }
        mPlayer.release();
    }

    /** Finds the form's views in root (those there are) and wires the buttons and voice panel. */
    void findFormViews(View root) {
        mTitle = (EditText) root.findViewById(R.id.publish_title);
        mContant = (EditText) root.findViewById(R.id.publish_content);
        if (mContant != null) {
            mContant.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getContentMaxInputLength())});
        }
        mMediaChoose = root.findViewById(R.id.media_choose);
        mChooseImg = root.findViewById(R.id.btn_picture);
        mChooseCamera = root.findViewById(R.id.btn_camera);
        mChooseVedio = root.findViewById(R.id.btn_vcamera);
        mChooseAudio = root.findViewById(R.id.btn_audio);
        for (View v : new View[]{mChooseImg, mChooseCamera, mChooseVedio, mChooseAudio}) {
            if (v != null) {
                v.setOnClickListener(mBtnClickListener);
            }
        }
        mChooseClass = root.findViewById(R.id.choose_class);
        mClassChoose = (TextView) root.findViewById(R.id.tv_choose_class);
        mChooseSubject = root.findViewById(R.id.choose_subject);
        mSubjectChoose = (TextView) root.findViewById(R.id.tv_choose_subject);
        mFileGrid = (GridView) root.findViewById(R.id.publish_files);
        mRecordPanel = root.findViewById(R.id.record_panel);
        ImageButton touch = (ImageButton) root.findViewById(R.id.record_touch);
        if (mRecordPanel != null && touch != null) {
            View popup = LayoutInflater.from(getActivity()).inflate(R.layout.publish_record_popup, null);
            mRecorder = new RecorderPanelMP3(getActivity(), popup, (TextView) popup.findViewById(R.id.record_time),
                    touch, R.drawable.publish_record_normal, R.drawable.publish_record_pressed, mPlayer);
            mRecorder.setCallback(mRecordCallback);
        }
    }

    /** Sets mAdapter to the attachment grid's. */
    void setUpFileGrid() {
        if (mFileGrid == null) {
            return;
        }
        mAdapter = new FileAdapter();
        mFileGrid.setAdapter(mAdapter);
        mFileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(position);
            }
        });
    }

    /** Shows, hides and fills the form's views for this screen (after the views are made). */
    protected abstract void setViewVisiable();

    /** Limit of the text box (a length filter on it). */
    public int getContentMaxInputLength() {
        return DEFAULT_INPUT_LENGTH;
    }

    /** Text longer than this goes into a text file when sent (none by default). */
    protected int getMaxConentCount() {
        return Integer.MAX_VALUE;
    }

    /** What of a long text goes into the text file; by default all of it. */
    protected String obtainFileContent(String content) {
        return content;
    }

    /** Whether anything was entered: title, text or attachments. */
    public boolean isHaveData() {
        return !TextUtils.isEmpty(text(mTitle)) || !TextUtils.isEmpty(text(mContant)) || !mFileList.isEmpty();
    }

    private static String text(TextView v) {
        return v == null ? "" : v.getText().toString().trim();
    }

    // =====================================================================================
    // buttons, attachments

    /** A media button: album, camera, video or voice. */
    protected void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_audio) {
            if (mRecordPanel != null && mRecordPanel.getVisibility() == View.VISIBLE) {
                hidRecordPanel();
            } else if (hasAudio()) {
                showTip(getString(R.string.publish_audio_only_one));
            } else if (getAttSizeLimit() <= 0) {
                showAttachmentsFull();
            } else if (granted(Manifest.permission.RECORD_AUDIO, PERM_AUDIO)) {
                showRecordPanel();
            }
            return;
        }
        hidRecordPanel();
        if (id != R.id.btn_picture && id != R.id.btn_camera && id != R.id.btn_vcamera) {
            return;
        }
        if (getAttSizeLimit() <= 0) {
            showAttachmentsFull();
        } else if (id == R.id.btn_picture) {
            chooseMutilPhoto(getAttSizeLimit());
        } else if (id == R.id.btn_camera) {
            if (granted(Manifest.permission.CAMERA, PERM_CAMERA)) {
                takePhoto();
            }
        } else if (granted(Manifest.permission.CAMERA, PERM_VIDEO)) {
            vcameraClick();
        }
    }

    private void showAttachmentsFull() {
        showAlertConfirmTip(getString(R.string.publish_att_max, MAX_ATTACHMENTS), null);
    }

    /** Whether the permission is held; if not it is asked for (the answer resumes the action). */
    private boolean granted(String permission, int requestCode) {
        if (AndPermission.hasPermission(getActivity(), permission)) {
            return true;
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean ok = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!ok || isInvalid()) {
            return;
        }
        if (requestCode == PERM_CAMERA) {
            takePhoto();
        } else if (requestCode == PERM_VIDEO) {
            vcameraClick();
        } else if (requestCode == PERM_AUDIO) {
            showRecordPanel();
        }
    }

    private void showRecordPanel() {
        if (mRecordPanel != null) {
            hideSoftKeyboard();
            mRecordPanel.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the press-to-talk panel. */
    public void hidRecordPanel() {
        if (mRecordPanel != null) {
            mRecordPanel.setVisibility(View.GONE);
        }
    }

    private boolean hasAudio() {
        for (FileParam f : mFileList) {
            if (f.getFileType() == 2) {
                return true;
            }
        }
        return false;
    }

    /** How many more attachments may be added. */
    protected int getAttSizeLimit() {
        return mFileList == null ? MAX_ATTACHMENTS : Math.max(0, MAX_ATTACHMENTS - mFileList.size());
    }

    private final RecordStatusCallback mRecordCallback = new RecordStatusCallback() {
        @Override
        public boolean onRecordStart() {
            if (getActivity() == null || !AndPermission.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                showTip(getString(R.string.publish_record_no_permission));
                return false;
            }
            return true;
        }

        @Override
        public void handleRecordEnd(String localName, long duration) {
            if (duration < 1) {
                // cancelled, or too short to keep
                YFileHelper.delFile(localName);
                return;
            }
            confirmAudioChoose(localName, duration);
        }
    };

    /** Records a video (RMVideoRecordActivity) into a new file; confirmVideoChoose follows. */
    protected void vcameraClick() {
        String path = YFileHelper.getPathByName(YFileHelper.makeVideoName(String.valueOf(DateUtil.currentTime())));
        RMVideoRecordActivity.jump(this, path, REQ_VIDEO);
    }

    /** Adds the picture of this name (in the user's folder). */
    protected void confirmImageChoose(String fileName) {
        hideSoftKeyboard();
        if (TextUtils.isEmpty(fileName) || !YFileHelper.getFileByName(fileName).isFile()) {
            return;
        }
        FileParam file = new FileParam();
        file.setFileType(1);
        file.setFileName(fileName);
        int[] wh = BitmapUtils.getBitmapWidthHeight(YFileHelper.getPathByName(fileName));
        file.setPicW(wh[0]);
        file.setPicH(wh[1]);
        mFileList.add(file);
        notifyFiles();
    }

    /** Adds the pictures of these names, then closes the progress dialog. */
    protected void conformMultiImageChoose(List<String> picNames) {
        for (String name : picNames) {
            if (getAttSizeLimit() <= 0) {
                break;
            }
            confirmImageChoose(name);
        }
        dismissProgress();
    }

    /** Adds the voice clip of this name, duration seconds long, and closes the voice panel. */
    protected void confirmAudioChoose(String fileName, long duration) {
        hideSoftKeyboard();
        FileParam file = new FileParam();
        file.setFileType(2);
        file.setFileName(fileName);
        file.setDuration((int) duration);
        mFileList.add(file);
        hidRecordPanel();
        if (mAudioItem != null) {
            mAudioItem.setVisibility(View.VISIBLE);
        }
        if (mAudioDuration != null) {
            mAudioDuration.setText(DateUtil.format(duration * 1000, "mm:ss"));
        }
        notifyFiles();
    }

    /**
     * Adds the video at path (in the user's folder), duration ms long (kept in whole seconds,
     * rounded up), with its first frame as its thumb.
     */
    protected void confirmVideoChoose(String path, long duration) {
        hideSoftKeyboard();
        if (!YFileUtils.isFileValid(path)) {
            return;
        }
        String name = YFileUtils.getFileNameByRoute(path);
        FileParam file = new FileParam();
        file.setFileType(3);
        file.setFileName(name);
        file.setPath(path);
        file.setDuration((int) ((duration - 1) / 1000 + 1));
        String thumbName = YFileHelper.makeThumbName(name);
        if (VideoUtil.createThumbs(path, thumbName)) {
            FileParam thumb = new FileParam();
            thumb.setFileType(1);
            thumb.setFileName(thumbName);
            int[] wh = BitmapUtils.getBitmapWidthHeight(YFileHelper.getPathByName(thumbName));
            thumb.setPicW(wh[0]);
            thumb.setPicH(wh[1]);
            file.setVideoThumbFileParam(thumb);
            file.setPicW(wh[0]);
            file.setPicH(wh[1]);
        }
        mFileList.add(file);
        if (mVideoItem != null) {
            mVideoItem.setVisibility(View.VISIBLE);
        }
        if (mImgVideobg != null) {
            YImageLoader.getInstance().displayImageByName(thumbName, mImgVideobg);
        }
        if (mVideoDuration != null) {
            mVideoDuration.setText(String.valueOf(file.getDuration()));
        }
        notifyFiles();
    }

    private void notifyFiles() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void removeFile(int position) {
        if (position < 0 || position >= mFileList.size()) {
            return;
        }
        FileParam f = mFileList.remove(position);
        if (f.getFileType() == 2 && mPlayer.isPlaying(f.getFileName())) {
            mPlayer.stopPlay();
        }
        notifyFiles();
    }

    /** A tap on an attachment: a picture opens the viewer, a clip plays, a video plays. */
    private void onFileClick(int position) {
        if (position < 0 || position >= mFileList.size()) {
            return;
        }
        FileParam f = mFileList.get(position);
        if (f.getFileType() == 1) {
            int index = 0;
            for (int i = 0; i < position; i++) {
                if (mFileList.get(i).getFileType() == 1) {
                    index++;
                }
            }
            onImgClick(index);
        } else if (f.getFileType() == 2) {
            if (mPlayer.isPlaying(f.getFileName())) {
                mPlayer.stopPlay();
            } else {
                mPlayer.updateContent(f.getFileName(), position, 0);
                mPlayer.startPlay();
            }
        } else if (f.getFileType() == 3 && getActivity() != null) {
            VideoPlayActivity.actionLuanch(getActivity(), localPath(f), false);
        }
    }

    /** The index-th picture attachment was tapped: the viewer shows the pictures from it. */
    protected void onImgClick(int index) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileParam f : mFileList) {
            if (f.getFileType() == 1) {
                paths.add(localPath(f));
            }
        }
        if (getActivity() != null && !paths.isEmpty()) {
            PhotoDisplayActivity.jumpTcp(getActivity(), index, paths, "2");
        }
    }

    private static String localPath(FileParam f) {
        if (!TextUtils.isEmpty(f.getPath()) && new File(f.getPath()).isFile()) {
            return f.getPath();
        }
        return YFileHelper.getPathByName(f.getFileName());
    }

    /** The attachments in the form's grid. */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFileList.size();
        }

        @Override
        public FileParam getItem(int position) {
            return mFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_file, parent, false);
            FileParam f = getItem(position);
            ImageView thumb = (ImageView) v.findViewById(R.id.file_thumb);
            TextView duration = (TextView) v.findViewById(R.id.file_duration);
            v.findViewById(R.id.file_play).setVisibility(f.getFileType() == 3 ? View.VISIBLE : View.GONE);
            duration.setVisibility(f.getFileType() == 1 ? View.GONE : View.VISIBLE);
            duration.setText(DateUtil.format(f.getDuration() * 1000L, "mm:ss"));
            if (f.getFileType() == 2) {
                thumb.setImageResource(R.drawable.publish_btn_audio);
            } else if (f.getFileType() == 3) {
                FileParam t = f.getVideoThumbFileParam();
                YImageLoader.getInstance().displayImageByName(t == null ? null : t.getFileName(), thumb);
            } else {
                YImageLoader.getInstance().displayImageByPath(localPath(f), thumb);
            }
            v.findViewById(R.id.file_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFile(position);
                }
            });
            return v;
        }
    }

    // =====================================================================================
    // photos (see PhotoActivity)

    private String pref(String key) {
        Activity a = getActivity();
        return a == null ? "" : a.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getString(key, "");
    }

    private void putPref(String key, String value) {
        Activity a = getActivity();
        if (a != null) {
            a.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    /** Name (in the user's folder) of the last photo taken. */
    public String getInitPicName() {
        return pref(KEY_INIT);
    }

    /** Name of the last cropped picture. */
    public String getCropPicName() {
        return pref(KEY_CROP);
    }

    protected void takePhoto() {
        startCamera(REQ_TAKE_PHOTO);
    }

    protected void takePhotoAndCrop() {
        startCamera(REQ_TAKE_PHOTO_CROP);
    }

    private void startCamera(int requestCode) {
        putPref(KEY_INIT, PhotoHelper.newPicName("init"));
        try {
            startActivityForResult(PhotoHelper.cameraIntent(getActivity(), getInitPicName()), requestCode);
        } catch (RuntimeException e) {
            YLog.e(e);
            showTip(getString(R.string.publish_no_camera));
        }
    }

    protected void choosePhotoAndCrop() {
        startAlbum(1, REQ_CHOOSE_CROP);
    }

    /** Picks one picture from the album: copied in, it is ready as getInitPicName (onCropComplete). */
    protected void choosePhoto() {
        startAlbum(1, REQ_CHOOSE_ONE);
    }

    protected void chooseMutilPhoto() {
        chooseMutilPhoto(MAX_ATTACHMENTS);
    }

    protected void chooseMutilPhoto(int sizeLimit) {
        startAlbum(sizeLimit, REQ_CHOOSE_MULTI);
    }

    private void startAlbum(int limit, int requestCode) {
        try {
            startActivityForResult(PhotoHelper.albumIntent(getActivity(), limit), requestCode);
        } catch (ClassNotFoundException | RuntimeException e) {
            YLog.e(e);
            showTip(getString(R.string.publish_no_album));
        }
    }

    private void crop(String name) {
        putPref(KEY_CROP, PhotoHelper.newPicName("crop"));
        try {
            Intent intent = PhotoHelper.cropIntent(getActivity(), name, getCropPicName());
            onCropPhoto(intent);
            startActivityForResult(intent, REQ_CROP);
        } catch (RuntimeException e) {
            // no crop app: the whole picture stands for the crop
            YLog.e(e);
            putPref(KEY_CROP, name);
            onChooseCropComplete();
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
                    putPref(KEY_INIT, name);
                    crop(name);
                }
                break;
            }
            case REQ_CHOOSE_ONE: {
                List<String> photos = PhotoHelper.photos(data);
                String name = photos.isEmpty() ? null : PhotoHelper.copyIn(photos.get(0));
                if (name != null) {
                    putPref(KEY_INIT, name);
                    onCropComplete();
                }
                break;
            }
            case REQ_CROP:
                onChooseCropComplete();
                break;
            case REQ_CHOOSE_MULTI:
                onChooseMutilComplete(data, false, requestCode);
                break;
            case REQ_VIDEO:
                if (data != null) {
                    confirmVideoChoose(data.getStringExtra("path"), data.getLongExtra("duration", 0));
                }
                break;
            default:
                break;
        }
    }

    /** A photo taken is ready as getInitPicName (also, by default, a crop); the form adds it. */
    protected void onCropComplete() {
        confirmImageChoose(mInCrop ? getCropPicName() : getInitPicName());
    }

    /** The crop is about to start with this intent; extras may be added here. */
    protected void onCropPhoto(Intent cropIntent) {
    }

    /** A crop is ready as getCropPicName; by default onCropComplete. */
    protected void onChooseCropComplete() {
        mInCrop = true;
        try {
            onCropComplete();
        } finally {
            mInCrop = false;
        }
    }

    /** The album answered: its pictures ("choose_done" false means none) are copied in. */
    protected void onChooseMutilComplete(Intent data, boolean iscrop, int requestCode) {
        if (data != null && !data.getBooleanExtra("choose_done", true)) {
            return;
        }
        onChooseMutilComplete(PhotoHelper.photos(data));
    }

    /**
     * Copies the pictures at these paths into the user's folder off the main thread (with a
     * progress dialog), then hands their names to onChooseMultiPicPrepareOk (also for none).
     */
    @SuppressWarnings("unchecked")
    protected void onChooseMutilComplete(List<String> paths) {
        final List<String> photos = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
        if (!photos.isEmpty()) {
            showProgress(getString(R.string.publish_processing_pics));
        }
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return PhotoHelper.copyIn(photos);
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

    /** The picked pictures are ready (names in the user's folder); the form adds them. */
    public void onChooseMultiPicPrepareOk(List<String> dstPhotoNames) {
        conformMultiImageChoose(dstPhotoNames);
    }

    // =====================================================================================
    // sending

    /** Checks the input; false stops the send (the check tells the user why). */
    protected abstract boolean isContentValidate();

    /** Makes the request, once the files are up (see the class comment). */
    public abstract void doSend();

    /** Whether results of this module (mid) are the form's. */
    public abstract boolean isCurrentService(int serviceId);

    /** A result of the form's service, on the main thread while the screen is there. */
    protected abstract void callBackInUiImpl(Object data, int serviceId, int funcId, int errorCode);

    /**
     * Every result of the form's service as it comes, even when the screen is gone: subclasses
     * keep here what must not be lost. By default it is logged.
     */
    protected void saveCallBackData(Object data, int serviceType, int pkgType, String msg) {
        YLog.d("PublishBaseFragmentCache", "result of " + serviceType + "/" + pkgType + ": " + msg);
    }

    private void onResult(UIData data) {
        dismissProgress();
        if (data == null || !isCurrentService(data.getMid())) {
            return;
        }
        saveCallBackData(data.getData(), data.getMid(), data.getFuncId(), ResourceUtil.getErrorString(data.getErrorCode()));
        if (isInvalid()) {
            if (mKeepLateResults) {
                mPendingResult = data;
            }
        } else {
            callBackInUiImpl(data.getData(), data.getMid(), data.getFuncId(), data.getErrorCode());
        }
    }

    /**
     * Sends the form: checks it, puts a long text into a text file, uploads what is not up yet,
     * then doSend.
     */
    public void send() {
        hideSoftKeyboard();
        hidRecordPanel();
        mSendTempFileList = new ArrayList<>(mFileList);
        if (!isContentValidate()) {
            return;
        }
        showProgress(getString(R.string.pub_wait));
        String content = text(mContant);
        mTextFile = content.length() > getMaxConentCount() ? makeTextFile(obtainFileContent(content)) : null;
        mUploadQueue = new ArrayList<>();
        for (FileParam f : mSendTempFileList) {
            FileParam thumb = f.getVideoThumbFileParam();
            if (thumb != null && thumb.getUpStatus() != FileParam.UP_DONE) {
                mUploadQueue.add(thumb);
            }
            if (f.getUpStatus() != FileParam.UP_DONE) {
                mUploadQueue.add(f);
            }
        }
        uploadNext();
    }

    private FileParam makeTextFile(String text) {
        String name = PhotoHelper.newPicName("init").replace(".jpg", ".txt");
        if (!FileUtils.createWriteFileContent(name, text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            return null;
        }
        FileParam file = new FileParam();
        file.setFileType(7);
        file.setFileName(name);
        file.setFileId(YFileHelper.getFileIdByName(name));
        return file;
    }

    /** Uploads the next file of the send, or, when all are up, the text file, or doSend. */
    private void uploadNext() {
        if (!mUploadQueue.isEmpty()) {
            upload(mUploadQueue.remove(0), true);
        } else if (mTextFile != null && mTextFile.getUpStatus() != FileParam.UP_DONE) {
            getFileParam(mTextFile);
        } else {
            doSend();
        }
    }

    /**
     * Uploads this one file (its id made from its name when it has none). A text file (type 7)
     * ends in 1060 or 1070, any other in 1030.
     */
    protected void getFileParam(FileParam file) {
        upload(file, false);
    }

    /** Uploads a file whose upload failed again. */
    protected void reUpload(FileParam file) {
        file.setUpStatus(0);
        upload(file, false);
    }

    /** Upload progress of a file in percent: 100 up, -1 failed, 0 not started. */
    protected int getProgress(String fileId) {
        Integer p = fileId == null ? null : mProgress.get(fileId);
        return p == null ? 0 : p;
    }

    /** The file server's URL a file is posted to. */
    protected String getUploadUrl(String fileId, int type, int userId, String key, int usage) {
        return HttpFileUrlHelper.getUploadUrlForOrg(fileId, type, userId, key, usage);
    }

    private void upload(final FileParam file, final boolean queued) {
        if (file == null) {
            return;
        }
        final String path = localPath(file);
        if (TextUtils.isEmpty(file.getFileId())) {
            file.setFileId(YFileHelper.getFileIdByName(TextUtils.isEmpty(file.getFileName())
                    ? new File(path).getName() : file.getFileName()));
        }
        final String fileId = file.getFileId();
        mProgress.put(fileId, 0);
        FHttpProgressor progressor = new FHttpProgressor() {
            @Override
            public void publicProgress(String id, int percent) {
                mProgress.put(fileId, Math.min(percent, 99));
                mHandler.sendEmptyMessage(MSG_UPLOAD_PROGRESS);
            }
        };
        FHttpCallback callback = new FHttpCallback() {
            @Override
            public void callback(boolean upload, String id, final int errorDesc) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUploaded(file, queued, errorDesc == 0);
                    }
                });
            }
        };
        YueyunClient.getFileHttpManager().upload(fileId, path,
                getUploadUrl(fileId, file.getFileType(), YueyunClient.getSelfId(), "", file.getUsage()), progressor, callback);
    }

    /** On the main thread. */
    private void onUploaded(FileParam file, boolean queued, boolean ok) {
        file.setUpStatus(ok ? FileParam.UP_DONE : FileParam.UP_FAILED);
        mProgress.put(file.getFileId(), ok ? 100 : -1);
        if (file.getFileType() == 7) {
            Message msg = mHandler.obtainMessage(ok ? MSG_TEXT_UPLOADED : MSG_TEXT_UPLOAD_FAILED);
            Bundle b = new Bundle();
            b.putString("txt_file_id", file.getFileId());
            msg.setData(b);
            mHandler.sendMessage(msg);
            return;
        }
        mHandler.sendEmptyMessage(MSG_UPLOAD_PROGRESS);
        if (!queued) {
            return;
        }
        if (ok) {
            uploadNext();
        } else {
            mUploadQueue.clear();
            mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        }
    }

    /** Upload events, on the main thread (see the class comment). */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_PROGRESS:
                notifyFiles();
                break;
            case MSG_TEXT_UPLOADED:
                doSend();
                break;
            case MSG_UPLOAD_FAILED:
            case MSG_TEXT_UPLOAD_FAILED:
                dismissProgress();
                showAlertConfirmTip(getString(R.string.file_upload_fail), null);
                break;
            default:
                break;
        }
    }

    private static final class UiHandler extends Handler {
        private final WeakReference<PublishBaseFragmentCache> ref;

        UiHandler(PublishBaseFragmentCache fragment) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PublishBaseFragmentCache f = ref.get();
            if (f != null && f.getActivity() != null) {
                f.handleMessage(msg);
            }
        }
    }
}
