/*
 * Shows the first attachment of a file list as an image, video or audio panel, and opens or plays
 * it when tapped. setFileList passes the first FileParam to loadAttach. If the file is already on
 * disk, loadAttach shows it; if not, it reveals the panel and starts a download through
 * MediaFileHelper. mFileDownLoadCallback then calls loadAttach again for that file, so this second
 * pass finds it on disk. setFileList must come after onCreateView, because it uses the views bound
 * there. Every click handler reads mFileList, so the clicks only work once a list has been set.
 */
package com.dravivan.commonlibs.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.video.VideoPlayActivity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

public class MediaViewFragment extends BaseFragment {

    protected static final String TAG = MediaViewFragment.class.getSimpleName();
    private List<FileParam> mFileList;
    private TextView imgCount;
    private ImageView mImgShow;
    private int mWidth;
    private LinearLayout mMediaPanel;
    private RelativeLayout mImgPanel;
    private LinearLayout mAudioPanle;
    private LinearLayout mVideoPanel;
    private ImageButton mAudioPlayPause;
    private ProgressBar mAudioSeek;
    private TextView mAudioDuration;
    private AudioPlayerWrapper playWrapper;
    private TextView mTextAudioDur;
    private ImageView mImgVideoBG;

    /**
     * One listener for all three panels, told apart by view id. Audio and video always act on the
     * first file in the list, while the image viewer gets every file id.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.notice_img_panel) {
                onImgClick(0);
            } else if (v.getId() == R.id.ibtn_play_pause) {
                onAudioPlayClick(mFileList.get(0).getFileId());
            } else if (v.getId() == R.id.notice_video_panel) {
                onVideoPlayClick(mFileList.get(0).getFileId());
            }
        }

    };

    MediaFileHelper mMediaFileHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means the layout params in the XML root are not applied against a
        // container.
        View rootview = inflater.inflate(R.layout.include_media_view_panel, null);

        mMediaFileHelper = new MediaFileHelper(getActivity());
        // This callback must be set before any download starts, or the completion never reaches
        // loadAttach.
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);

        mWidth = (int) getResources().getDimension(R.dimen.notice_detail_img_w);
        imgCount = (TextView) rootview.findViewById(R.id.notice_img_count);
        mImgShow = (ImageView) rootview.findViewById(R.id.notice_img_show);


        mMediaPanel = (LinearLayout) rootview.findViewById(R.id.media_panel);
        // 图片
        mImgPanel = (RelativeLayout) rootview.findViewById(R.id.notice_img_panel);
        // 音频
        mAudioPanle = (LinearLayout) rootview.findViewById(R.id.notice_audio_panel);
        // 视频
        mVideoPanel = (LinearLayout) rootview.findViewById(R.id.notice_video_panel);
        // 音频播放
        mAudioPlayPause = (ImageButton) mAudioPanle.findViewById(R.id.ibtn_play_pause);
        mAudioSeek = (ProgressBar) mAudioPanle.findViewById(R.id.seek);
        mAudioDuration = (TextView) mAudioPanle.findViewById(R.id.tv_duration);
        playWrapper = new AudioPlayerWrapper();
        // This looks up the same view id as mAudioDuration, but from the root view; it holds the
        // total-length label that loadAttach writes.
        mTextAudioDur = (TextView) rootview.findViewById(R.id.tv_duration);
        // 视频
        mImgVideoBG = (ImageView)rootview.findViewById(R.id.video_bg);

        mImgPanel.setOnClickListener(mOnclickListener);
        mAudioPlayPause.setOnClickListener(mOnclickListener);
        // Each view gets mOnclickListener, which tells them apart by id, so a new clickable panel
        // needs its own branch there.
        mVideoPanel.setOnClickListener(mOnclickListener);


        return rootview;
    }

    /**
     * The list is kept by reference, not copied. Only the first element is loaded here, and an
     * empty list leaves the media panel as it was.
     */
    public void setFileList(List<FileParam> list) {
        this.mFileList = list;
        if (list.size() > 0) {
            mMediaPanel.setVisibility(View.VISIBLE);
            loadAttach(mFileList.get(0));
        }
    }

    /**
     * Builds the file-id list in list order, so the position passed in indexes into that same
     * order.
     */
    private void onImgClick(int position) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (FileParam param : mFileList) {
            arrayList.add(param.getFileId());
        }

        PhotoDisplayActivity.jumpForResult(getActivity(), position, arrayList, String.valueOf(2));
    }

    private void onVideoPlayClick(String fileId) {
        YLog.d(TAG, "fileId= " + fileId);
        String fname = YFileHelper.makeVideoName(fileId);
        String path = YFileHelper.getPathByName(fname);
        // Only a file already saved under the name built from the id can play; otherwise the user
        // sees a toast and nothing launches.
        if (!YFileUtils.isFileValid(path)) {
            ToastUtils.showMessage(R.string.video_not_exist);
        } else {
            // The flag passed on is true only when both thumbnail dimensions match, for example
            // 480 and 480. It stays false when they differ or when no size is found.
            int[] size = YFileHelper.getThumbDimensionById(fileId);
            boolean equal = false;
            if (size != null) {
                if (size[0] == size[1]) {
                    equal = true;
                } else {
                    equal = false;
                }
            }
            VideoPlayActivity.actionLuanch(getActivity(), path, equal);
        }
    }

    /**
     * Tapping the file that is already loaded toggles it: it stops if playing and starts if not. A
     * different file is first loaded from position 0 and bound to this panel's seek bar, button
     * and duration views, and only then started.
     */
    protected void onAudioPlayClick(String fileId) {
        YLog.d(TAG, "fileId= " + fileId);
        String fname = YFileHelper.makeAudioName(fileId);
        String path = YFileHelper.getPathByName(fname);
        if (!YFileUtils.isFileValid(path)) {
            ToastUtils.showMessage(R.string.audio_not_exist);
        } else {
            if (playWrapper.isSameFile(fname)) {
                if (playWrapper.isPlaying(fname)) {
                    playWrapper.stopPlay();
                } else {
                    playWrapper.startPlay();
                }
            } else {
                playWrapper.updateContent(fname, 0, 0L);
                playWrapper.updateContentView(mAudioSeek, mAudioPlayPause, false, R.drawable.audio_play,
                        R.drawable.audio_pause, mAudioDuration);
                playWrapper.startPlay();
            }
        }
    }

    /**
     * Returns the first entry whose id matches, or null when none does. It runs a linear scan, so
     * with duplicate ids the earlier entry wins.
     */
    private FileParam findFile(String id, List<FileParam> attachs) {
        for (FileParam file : attachs) {
            if (file.getFileId().equals(id)) {
                return file;
            }
        }
        return null;
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {

        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            // Only the status value 10 reloads the attachment, and only while isInvalid() returns
            // false. Every other status is ignored.
            if (10 == obj.downloadStatus && !isInvalid()) {
                // The file is looked up again by id in mFileList so that the list's own FileParam
                // is passed to loadAttach, not the one inside the callback object.
                FileParam tempParam = findFile(obj.file.getFileId(), mFileList);
                loadAttach(tempParam);
            }
        }
    };

    // file type 1 is an image, 3 a video, anything else audio
    private void loadAttach(FileParam tempParam) {
        if (1 == tempParam.getFileType()) {
            if (YFileHelper.isPictureExist(tempParam.getFileId())) {
                viewAttach(tempParam.getFileId(), tempParam.getFileType());
                return;
            }
            // The panel and the total count show even before the picture arrives; the image view
            // is filled later by viewAttach.
            mImgPanel.setVisibility(View.VISIBLE);
            imgCount.setText(""+mFileList.size());
        } else if (3 == tempParam.getFileType()) {
            // A video counts as shown once its thumbnail exists. If only the video file is there,
            // a thumbnail is made from it first, so no download is needed.
            if (YFileHelper.isThumbExist(tempParam.getFileId())) {
                viewAttach(tempParam.getFileId(), tempParam.getFileType());
                return;
            } else {
                if (YFileHelper.isVideoExist(tempParam.getFileId())) {
                    String videoPath = YFileHelper.getPathByName(YFileHelper.makeVideoName(tempParam
                            .getFileId()));
                    VideoUtil.createThumbs(videoPath, YFileHelper.makeThumbName(tempParam.getFileId()));
                    viewAttach(tempParam.getFileId(), tempParam.getFileType());
                    return;
                }
            }
            mVideoPanel.setVisibility(View.VISIBLE);
        } else {
            // getDuration is in seconds, so 75 becomes 75000 ms, and the label reads 00:00\01:15.
            mAudioPanle.setVisibility(View.VISIBLE);
            // The label is set before the existence check, so the total length shows whether or
            // not the audio still needs downloading.
            mTextAudioDur.setText("00:00\\"+ DateUtil.format(tempParam.getDuration()*1000,"mm:ss"));
            if (YFileHelper.isAudioExist(tempParam.getFileId())) {
                return;
            }
        }
        // Reached only for files that are not on disk. The download result comes back
        // through mFileDownLoadCallback.
        tempParam.setUsage(2);
        // Usage is set to 2 on the shared FileParam itself before the request.
        mMediaFileHelper.downloadFile(tempParam, 0, false);
    }

    /**
     * Type 1 fills the image view and count label, and type 3 fills the video background. Any
     * other type does nothing, so audio is never routed here.
     */
    private void viewAttach(String fileId, int type) {
        if (type == 1) {
            mMediaFileHelper.showImgFile(fileId, 1, mImgShow, false);
            mImgPanel.setVisibility(View.VISIBLE);
            imgCount.setText(""+mFileList.size());
        } else if (type == 3) {
            mVideoPanel.setVisibility(View.VISIBLE);
            mMediaFileHelper.showImgFile(fileId, 3, mImgVideoBG, false);
        }
    }
    /**
     * Stops playback when the fragment leaves the foreground, so audio does not keep playing
     * behind another screen.
     */
    @Override
    public void onPause() {
            if(playWrapper!=null){
                playWrapper.stopPlay();
            }
        super.onPause();
    }
}
