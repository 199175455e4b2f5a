package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.List;

/**
 * Base of list adapters whose rows show files (pictures, videos, voice clips): it fetches them,
 * shows them when they are here, opens pictures and videos and plays one clip at a time. A
 * finished download reaches {@link #onFileDownload} (on the main thread).
 */
public abstract class BaseFileListAdapter extends BaseAdapter {
    protected Context mContext;
    protected final MediaFileHelper mMediaFileHelper;
    private final AudioPlayerWrapper playWrapper = new AudioPlayerWrapper();

    public BaseFileListAdapter(Context context) {
        mContext = context;
        mMediaFileHelper = new MediaFileHelper(context);
        mMediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams uiParams) {
                BaseFileListAdapter.this.onFileDownload(uiParams);
            }
        });
    }

    /** A file asked for by this adapter was fetched (or failed: see uiParams.downloadStatus). */
    protected void onFileDownload(MediaFileHelper.UiParams uiParams) {
        notifyDataSetChanged();
    }

    /** Shows the picture (or a video's first frame) of file in view, fetching it when needed. */
    protected void showFileParamDownload(FileParam file, ImageView view, int position, int placeHolderRes,
                                         boolean isVideo) {
        mMediaFileHelper.showFileParamDownload(file, view, position, placeHolderRes, isVideo);
    }

    /** Shows the picture with file id fileId rounded in view, fetching it when needed. */
    protected void showImgRoundDownload(String fileId, ImageView view, int position, int placeHolderRes) {
        mMediaFileHelper.showImgRoundDownload(fileId, view, position, placeHolderRes);
    }

    /** Shows a user's head picture rounded in view, fetching it when needed. */
    protected void showUserHeadRoundDownload(String userId, ImageView view, int position, int placeHolderRes) {
        mMediaFileHelper.showUserHeadRoundDownload(userId, view, position, placeHolderRes);
    }

    /** Fetches a voice clip (or another file) into the user's folder. */
    protected void downloadAudioFile(String fileId, int fileType, int position) {
        mMediaFileHelper.downloadFile(fileId, fileType, position, true);
    }

    /** Opens the picture viewer on the pictures among files, at position. */
    protected void imgPreview(List<FileParam> files, int position, int type) {
        mMediaFileHelper.imgPreview(files, position, type);
    }

    protected void onVideoPlayClick(String fileId) {
        mMediaFileHelper.onVideoPlayClick(fileId);
    }

    /**
     * Plays the clip (or stops it when it is the one playing), showing its progress in the given
     * views; a clip not fetched yet is fetched first.
     */
    protected void onAudioPlayClick(String fileId, ProgressBar seek, ImageButton playPause, boolean hideProgress,
                                    int playIconRes, int pauseIconRes, TextView duration) {
        if (fileId == null) {
            return;
        }
        String name = YFileHelper.makeAudioName(fileId);
        if (!YFileHelper.isAudioExist(fileId)) {
            ToastUtils.showMessage("语音下载中，请稍候");
            downloadAudioFile(fileId, 2, 0);
            return;
        }
        if (playWrapper.isPlaying(name)) {
            playWrapper.stopPlay();
            return;
        }
        playWrapper.stopPlay();
        playWrapper.updateContent(name, 0, 0L);
        playWrapper.updateContentView(seek, playPause, hideProgress, playIconRes, pauseIconRes, duration);
        playWrapper.startPlay();
    }

    /** Stops the clip playing, if any (call when the list goes away). */
    public void stopAudio() {
        playWrapper.stopPlay();
    }

    /** Same as stopAudio (the name list screens call when they pause). */
    public void stopAudioPlay() {
        stopAudio();
    }
}
