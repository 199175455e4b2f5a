/*
 * Shows the body of an organization content item as a list of attachments: pictures, videos, audio
 * clips and text. On each resume it reads the content entity from the host activity and takes the
 * first attachment as the body text file. If that file is already stored locally it is parsed at
 * once; otherwise it is downloaded first. Parsing fills the entity, whose attachment list then
 * becomes the adapter's data. mFileList and the adapter share that list, so click handlers can
 * resolve adapter positions through it. Audio plays through a single player wrapper that is
 * stopped on pause.
 */
package com.dravivan.org.orgcontentdetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.helper.TempleteContentHelper;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.contentlist.OrgConListCivilAdapter;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.List;

public class OrgContentDetailFragment extends BaseFragment {

    protected final static String TAG = OrgContentDetailFragment.class.getSimpleName();
    /**
     * Taken from the host activity on every onResume, so each resume works on the activity's
     * current entity.
     */
    private OrganizeContent entity;
    private ListView mListView;
    private OrgContentDetailAdapter mAdapter;
    private static int PIC_WIDTH_INIT = 300;
    private static int PIC_HEIGHT_INIT = 300;
    private int PIC_HEIGHT_MAX = 150;
    private int PIC_MARGIN = 10;
    /**
     * Same list object the adapter holds. Positions from click listeners index into it directly.
     */
    private List<FileParam> mFileList;
    /**
     * One player for the whole fragment, so starting a clip always stops any other first.
     */
    private AudioPlayerWrapper playWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists. When a background download finishes it only
        // refreshes the adapter, which redraws rows using the now-local files.
        mMediaFileHelper = new MediaFileHelper(getActivity());
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the host to be an OrgContentDetailActivitiy, because onResume casts
        // getActivity() to that type.
        View rootview = inflater.inflate(R.layout.fragment_org_content_detail, null);
        mListView = (ListView) rootview.findViewById(R.id.org_content_list);
        mAdapter = new OrgContentDetailAdapter();
        mListView.setAdapter(mAdapter);

        playWrapper = new AudioPlayerWrapper();
        return rootview;
    }

    MediaFileHelper mMediaFileHelper;

    MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resume is the point where a body downloaded or changed while the fragment was paused
        // gets parsed again.
        entity = ((OrgContentDetailActivitiy) getActivity()).getNoticeEntity();
        FileParam bodyTxt = null;
        if (entity.getAttachs().size() > 0) {
            bodyTxt = entity.getAttachs().get(0);
        }
        // With no attachments the method returns early and the list stays empty.
        if (bodyTxt == null) {
            return;
        }
        // The cached path only runs when the file id is non-empty and the text file exists on
        // disk; every other case goes to download.
        if (!TextUtils.isEmpty(bodyTxt.getFileId()) && YFileHelper.isTxtExist(bodyTxt.getFileId())) {
            String txtContent = FileUtils.readTxtFileContent(YFileHelper.makeTxtName(bodyTxt.getFileId()));
            TempleteContentHelper.parserTempleteTxtContent(txtContent, entity);
            // The attachment list is read after parsing, so the adapter gets the list as it stands
            // once parsing has run.
            mFileList = entity.getAttachs();
            mAdapter.setData(mFileList);
        } else {
            downloadContentFile(bodyTxt.getFileId());
        }
    }

    private void downloadContentFile(String fileId) {
        String url = HttpFileUrlHelper.getDownloadUrl(fileId, 7, "", 2);
        String path = YFileHelper.getPathByName(YFileHelper.makeTxtName(fileId));
        // The callback is not assumed to be on the UI thread: parsing and adapter updates are
        // posted with runOnUiThread.
        YueyunClient.getFileHttpManager().download(fileId, path, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean upload, String fileId, int errorDesc) {
                Activity activity = getActivity();
                // The fragment may have been detached by the time the download ends; the result is
                // dropped then.
                if (activity == null) {
                    return;
                }
                if (errorDesc == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String txtContent = FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fileId));
                            TempleteContentHelper.parserTempleteTxtContent(txtContent, entity);
                            mFileList = entity.getAttachs();
                            mAdapter.setData(mFileList);
                        }
                    });
                } else {
                    Toast.makeText(activity, "error:" + errorDesc, Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
    }

    private class ViewHolder {
        ImageView pictureItem;
        ViewGroup audioItem;
        ImageButton ibtnPlayPause;
        TextView tvDuration;
        ProgressBar seek;

        ViewGroup videoItem;
        ImageButton ibtnPlay;
        ImageView videoBg;

        TextView textItem;
    }

    /**
     * Records the row position and holder at bind time. Since getView creates a new listener on
     * each bind, a recycled view always points at its current row.
     */
    private class OnPosClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public OnPosClickListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.picture_item) {
                // index among image attachments only
                int realPostion = 0;
                // Converts a mixed-list position into an index among images only. For the list
                // [text, image, audio, image], clicking position 3 counts one image before it,
                // giving 1. This matches the order in which onImgClick collects images.
                for (int i = 0; i < position; i++) {
                    if (mFileList.get(i).getFileType() == 1) {
                        realPostion++;
                    }
                }
                onImgClick(realPostion);
            } else if (v.getId() == R.id.ibtn_play_pause) {
                onAudioPlayClick(v, holder, position);
            } else if (v.getId() == R.id.ibtn_play) {
                onVideoPlayClick(mAdapter.getItem(position).getFileId());
            }
        }
    }

    /**
     * Only the audio section stays visible, since one row layout serves every attachment type. A
     * missing clip starts a download, and the refresh after the download redraws this row.
     */
    private void showAudioItem(FileParam file, ViewHolder holder, int position) {
        holder.videoItem.setVisibility(View.GONE);
        holder.pictureItem.setVisibility(View.GONE);
        holder.textItem.setVisibility(View.GONE);
        holder.audioItem.setVisibility(View.VISIBLE);
        if (!YFileHelper.isAudioExist(file.getFileId())) {
            mMediaFileHelper.downloadFile(file.getFileId(), file.getFileType(), position, true);
        }

        // A recycled row may still show another clip's progress or pause icon, so it is reset
        // unless this clip is the one now playing.
        if (!playWrapper.isPlaying(YFileHelper.makeAudioName(file.getFileId()))) {
            holder.seek.setProgress(0);
            holder.ibtnPlayPause.setImageResource(R.drawable.audio_play);
        }
        // Duration is multiplied by 1000 before being formatted as mm:ss, after a fixed 00:00
        // prefix and a backslash.
        holder.tvDuration.setText("00:00\\" + DateUtil.format(file.getDuration() * 1000, "mm:ss"));
        holder.ibtnPlayPause.setOnClickListener(new OnPosClickListener(holder, position));
    }

    private void showPictureItem(FileParam file, ViewHolder holder, int position) {
        holder.videoItem.setVisibility(View.GONE);
        holder.audioItem.setVisibility(View.GONE);
        holder.textItem.setVisibility(View.GONE);
        holder.pictureItem.setVisibility(View.VISIBLE);

        mMediaFileHelper.showFileParamDownload(file, holder.pictureItem, position, R.drawable.icon_pic_load, false);
        holder.pictureItem.setOnClickListener(new OnPosClickListener(holder, position));
    }

    private void showVideoItem(FileParam file, ViewHolder holder, int position) {
        holder.pictureItem.setVisibility(View.GONE);
        holder.audioItem.setVisibility(View.GONE);
        holder.textItem.setVisibility(View.GONE);
        holder.videoItem.setVisibility(View.VISIBLE);
        // When the video is stored locally but has no thumbnail, a thumbnail is made from the
        // video file. The play button then shows only once a thumbnail exists.
        if (YFileHelper.isVideoExist(file.getFileId()) && !YFileHelper.isThumbExist(file.getFileId())) {
            String path = YFileHelper.getPathByName(YFileHelper.makeVideoName(file.getFileId()));
            VideoUtil.createThumbs(path, YFileHelper.makeThumbName(file.getFileId()));
        }
        mMediaFileHelper.showFileParamDownload(file, holder.videoBg, position, R.drawable.icon_pic_load, true);
        if (YFileHelper.isThumbExist(file.getFileId())) {
            holder.ibtnPlay.setVisibility(View.VISIBLE);
        } else {
            holder.ibtnPlay.setVisibility(View.GONE);
        }
        holder.ibtnPlay.setOnClickListener(new OnPosClickListener(holder, position));
    }

    private void onImgClick(int position) {

        // Collects image ids in list order, so the index computed in OnPosClickListener selects
        // the clicked picture.
        ArrayList<String> files = new ArrayList<>();
        for (FileParam param : mFileList) {
            if (param.getFileType() == 1) {
                files.add(param.getFileId());
            }
        }
        PhotoDisplayActivity.jumpForResult(getActivity(), position, files, String.valueOf(2));
    }

    private void onVideoPlayClick(String fileId) {
        mMediaFileHelper.onVideoPlayClick(fileId);
    }

    /**
     * Acts as a toggle. Clicking the clip that is playing stops it. Any other clip first stops the
     * current one, then is loaded from the start, tied to this row's progress bar, button and
     * duration text, and played. A clip that is not stored locally only shows a toast.
     */
    protected void onAudioPlayClick(View v, ViewHolder holder, int position) {

        String fileId = mAdapter.getItem(position).getFileId();

        String fileName = YFileHelper.makeAudioName(fileId);

        if (!YFileHelper.isAudioExist(fileId)) {
            Toast.makeText(getActivity(), R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            if (playWrapper.isPlaying(fileName)) {
                playWrapper.stopPlay();
            } else {
                playWrapper.stopPlay();
                playWrapper.updateContent(fileName, position, 0L);

                playWrapper.updateContentView(holder.seek, (ImageButton) v, false, R.drawable.audio_play,
                        R.drawable.audio_pause, holder.tvDuration);
                playWrapper.startPlay();
            }

        }

    }

    @Override
    public void onPause() {
        // Stops audio when the fragment leaves the foreground. The null check covers a pause that
        // happens before onCreateView has created the player.
        if (playWrapper != null) {
            playWrapper.stopPlay();
        }
        super.onPause();
    }

    class OrgContentDetailAdapter extends BaseAdapter {
        private List<FileParam> listData = new ArrayList<FileParam>();

        /**
         * Stores the given list itself rather than a copy, so it stays the same object as
         * mFileList.
         */
        public void setData(List<FileParam> listData) {
            this.listData = listData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public FileParam getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Object tag = convertView != null ? convertView.getTag() : null;
            if (convertView == null || !(tag instanceof OrgConListCivilAdapter.ViewHolder)) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_org_content, parent, false);

                holder.pictureItem = (ImageView) convertView.findViewById(R.id.picture_item);

                holder.audioItem = (ViewGroup) convertView.findViewById(R.id.audio_item);
                holder.ibtnPlayPause = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
                holder.tvDuration = (TextView) holder.audioItem.findViewById(R.id.tv_duration);
                holder.seek = (ProgressBar) convertView.findViewById(R.id.seek);

                holder.videoItem = (ViewGroup) convertView.findViewById(R.id.video_item);
                holder.ibtnPlay = (ImageButton) convertView.findViewById(R.id.ibtn_play);
                holder.videoBg = (ImageView) convertView.findViewById(R.id.video_bg);

                holder.textItem = (TextView) convertView.findViewById(R.id.text_item);

                convertView.setTag(holder);
            }
            // Whatever path was taken above, the holder is read back from the view's tag.
            holder = (ViewHolder) convertView.getTag();
            FileParam item = getItem(position);
            // 1 image, 3 video, 2 audio, 7 text
            if (item.getFileType() == 1) {
                showPictureItem(item, holder, position);
            } else if (item.getFileType() == 3) {
                showVideoItem(item, holder, position);
            } else if (item.getFileType() == 2) {
                showAudioItem(item, holder, position);
            } else if (item.getFileType() == 7) {
                holder.videoItem.setVisibility(View.GONE);
                holder.pictureItem.setVisibility(View.GONE);
                holder.audioItem.setVisibility(View.GONE);
                holder.textItem.setVisibility(View.VISIBLE);
                // The text is filled only when the attachment is an OrgPublishFileParam.
                if (item instanceof OrgPublishFileParam) {
                    holder.textItem.setText(((OrgPublishFileParam) item).getWord());
                }
                holder.textItem.setTag(position);
            }
            return convertView;
        }
    }
}
