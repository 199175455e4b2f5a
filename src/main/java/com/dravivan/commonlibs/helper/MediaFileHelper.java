package com.dravivan.commonlibs.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransManager;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows and plays the media files of a screen: pictures and video first frames by file id (local
 * copy when there is one, else fetched), downloads over the file port with a callback when each
 * ends, and the viewers for pictures, videos and audio.
 * <p>
 * File types: 1 picture, 2 audio, 3 video (its picture is the first frame), 4 other.
 */
public class MediaFileHelper {
    /** UiParams.downloadStatus of a finished download. */
    public static final int DOWNLOAD_OK = 10;
    /** UiParams.downloadStatus of a failed download. */
    public static final int DOWNLOAD_FAILED = 11;
    private static final String CATEGORY = "media";

    /** What a finished download tells its screen. */
    public static class UiParams {
        /** DOWNLOAD_OK or DOWNLOAD_FAILED. */
        public int downloadStatus;
        /** The file (id, type, local name once fetched). */
        public FileParam file;
        /** The list position the download was asked for. */
        public int position;
        /** The view the download was asked for, or null. */
        public ImageView view;
    }

    public interface FileDownLoadCallback {
        /** On the main thread. */
        void onFileDownload(UiParams obj);
    }

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private FileDownLoadCallback mCallback;
    private android.media.MediaPlayer mPlayer;
    private String mPlayingId;
    /** Plays for onAudioPlayClick with views (progress in a list row); made on first use, on the main thread. */
    private com.dravivan.commonlibs.audio.AudioPlayerWrapper mRowPlayer;

    public MediaFileHelper(Context context) {
        mContext = context;
    }

    public void setFileDownLoadCallback(FileDownLoadCallback callback) {
        mCallback = callback;
    }

    private static String localName(String fileId, int fileType) {
        return YFileUtils.getFileNameByFileType(fileType, fileId, true, "");
    }

    /** Whether the file of this id and type is in the user's folder. */
    public static boolean isLocal(String fileId, int fileType) {
        return fileId != null && new File(YFileHelper.getPathByName(localName(fileId, fileType))).isFile();
    }

    /**
     * Shows a picture (type 1) or a video's first frame (type 3) by file id or local name in
     * view; round draws it as a circle. A video's frame is made from the local video when there
     * is one.
     */
    public void showImgFile(String fileIdOrName, int fileType, ImageView view, boolean round) {
        DisplayImageOptions o = new DisplayImageOptions();
        o.setShowRound(round);
        if (fileIdOrName == null) {
            YImageLoader.getInstance().displayImage(null, view, o);
            return;
        }
        if (fileType == 3) {
            String thumb = YFileHelper.makeThumbName(fileIdOrName);
            if (!YFileHelper.isThumbExist(fileIdOrName) && YFileHelper.isVideoExist(fileIdOrName)) {
                com.dravivan.commonlibs.utils.VideoUtil.createThumbs(
                        YFileHelper.getPathByName(YFileHelper.makeVideoName(fileIdOrName)), thumb);
            }
            YImageLoader.getInstance().displayImageByPath(YFileHelper.getPathByName(thumb), view);
            return;
        }
        File local = new File(YFileHelper.getPathByName(fileIdOrName));
        if (local.isFile()) {
            YImageLoader.getInstance().displayImageByPath(local.getAbsolutePath(), view);
        } else if (isLocal(fileIdOrName, 1)) {
            YImageLoader.getInstance().displayImageByPath(YFileHelper.getPathByName(localName(fileIdOrName, 1)), view);
        } else {
            YImageLoader.getInstance().displayImage(fileIdOrName, view, o);
        }
    }

    /** Shows the file's picture, fetching it first when it is not here (then the callback hears). */
    public void showFileParamDownload(FileParam file, ImageView view, int position, int placeHolderRes, boolean isVideo) {
        if (placeHolderRes != 0) {
            view.setImageResource(placeHolderRes);
        }
        int type = isVideo ? 3 : 1;
        if (isLocal(file.getFileId(), type) || YFileHelper.isThumbExist(file.getFileId())) {
            showImgFile(file.getFileId(), type, view, false);
        } else if (!isVideo) {
            showImgFile(file.getFileId(), 1, view, false);
        } else {
            downloadFile(file, position, true);
        }
    }

    /** A round picture by file id, with placeHolderRes until it is shown. */
    public void showImgRoundDownload(String fileId, ImageView view, int position, int placeHolderRes) {
        DisplayImageOptions o = new DisplayImageOptions();
        o.setShowRound(true);
        o.setPlaceHolderResId(placeHolderRes);
        YImageLoader.getInstance().displayThumbImage(fileId, view, o);
    }

    /** A user's head (file id YFileHelper.getHeadFileId style: the user id) as a circle. */
    public void showUserHeadRoundDownload(String userId, ImageView view, int position, int placeHolderRes) {
        showImgRoundDownload(userId, view, position, placeHolderRes);
    }

    public void downloadFile(String fileId, int fileType, int position, boolean notify) {
        downloadFile(new FileParam(fileId, localName(fileId, fileType), fileType), position, notify);
    }

    /**
     * Fetches the file into the user's folder (once: a download under way is not started again);
     * notify true tells the callback when it ends.
     */
    public void downloadFile(final FileParam file, final int position, final boolean notify) {
        if (file == null || file.getFileId() == null) {
            return;
        }
        FTransManager ft = YueyunClient.getFTransManager();
        if (ft.isDownloading(file.getFileId(), file.getFileType())) {
            return;
        }
        final String name = localName(file.getFileId(), file.getFileType());
        ft.download(file.getFileId(), CATEGORY, file.getFileType(), YFileHelper.getPathByName(name), new FTransObserver() {
            @Override
            public void onSuccess(FileTransferParam param, int code) {
                YueyunClient.getFTransManager().delelteOneSuccessTask(file.getFileId());
                file.setFileName(name);
                if (file.getFileType() == 3) {
                    com.dravivan.commonlibs.utils.VideoUtil.createThumbs(YFileHelper.getPathByName(name),
                            YFileHelper.makeThumbName(file.getFileId()));
                }
                post(DOWNLOAD_OK);
            }

            @Override
            public void onFailure(FileTransferParam param, int errorCode) {
                post(DOWNLOAD_FAILED);
            }

            @Override
            public void onProgress(FileTransferParam param, long current, long total) {
            }

            @Override
            public void onCancel(FileTransferParam param, int code) {
            }

            @Override
            public void onOtherEvent(FileTransferParam param, int eventCode) {
            }

            private void post(final int status) {
                if (!notify) {
                    return;
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            UiParams p = new UiParams();
                            p.downloadStatus = status;
                            p.file = file;
                            p.position = position;
                            mCallback.onFileDownload(p);
                        }
                    }
                });
            }
        });
    }

    /** Opens the picture viewer on the pictures among files, at position. */
    public void imgPreview(List<FileParam> files, int position, int type) {
        ArrayList<String> ids = new ArrayList<>();
        for (FileParam f : files) {
            if (f.getFileType() == 1) {
                ids.add(f.getFileId() != null && f.getFileId().length() > 0 ? f.getFileId() : f.getFileName());
            }
        }
        PhotoDisplayActivity.jumpTcp(mContext, position, ids, String.valueOf(type));
    }

    /** Plays the video of this id with a video app; it is fetched first when it is not here. */
    public void onVideoPlayClick(String fileId) {
        if (fileId == null) {
            return;
        }
        if (!YFileHelper.isVideoExist(fileId)) {
            Toast.makeText(mContext, "视频下载中，请稍候", Toast.LENGTH_SHORT).show();
            downloadFile(fileId, 3, 0, true);
            return;
        }
        openWith(new File(YFileHelper.getPathByName(YFileHelper.makeVideoName(fileId))), "video/*");
    }

    /** Plays (or stops, when it is playing) the audio of this id; fetched first when not here. */
    public void onAudioPlayClick(String fileId) {
        if (fileId == null) {
            return;
        }
        if (fileId.equals(mPlayingId)) {
            stopAudioPlay();
            return;
        }
        stopAudioPlay();
        if (!YFileHelper.isAudioExist(fileId)) {
            downloadFile(fileId, 2, 0, true);
            return;
        }
        try {
            mPlayer = new android.media.MediaPlayer();
            mPlayer.setDataSource(YFileHelper.getPathByName(YFileHelper.makeAudioName(fileId)));
            mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    stopAudioPlay();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            mPlayingId = fileId;
        } catch (Exception e) {
            stopAudioPlay();
            new File(YFileHelper.getPathByName(YFileHelper.makeAudioName(fileId))).delete();
            Toast.makeText(mContext, "音频无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays (or stops, when it is playing) the audio of this id, showing its progress, time and
     * play/pause icon in the given views (a list row's); fetched first when not here.
     */
    public void onAudioPlayClick(String fileId, android.widget.ProgressBar seek, android.widget.ImageButton playPause,
                                 boolean hideProgress, int playIconRes, int pauseIconRes, android.widget.TextView duration) {
        if (fileId == null) {
            return;
        }
        if (!YFileHelper.isAudioExist(fileId)) {
            downloadFile(fileId, 2, 0, true);
            return;
        }
        String name = YFileHelper.makeAudioName(fileId);
        if (mRowPlayer == null) {
            mRowPlayer = new com.dravivan.commonlibs.audio.AudioPlayerWrapper();
        }
        if (mRowPlayer.isPlaying(name)) {
            mRowPlayer.stopPlay();
            return;
        }
        stopAudioPlay();
        mRowPlayer.updateContent(name, 0, 0L);
        mRowPlayer.updateContentView(seek, playPause, hideProgress, playIconRes, pauseIconRes, duration);
        mRowPlayer.startPlay();
    }

    public boolean isAudioPlaying(String fileId) {
        return fileId != null && fileId.equals(mPlayingId);
    }

    public void stopAudioPlay() {
        if (mRowPlayer != null) {
            mRowPlayer.stopPlay();
        }
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingId = null;
    }

    private void openWith(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(mContext, "没有可以播放的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
