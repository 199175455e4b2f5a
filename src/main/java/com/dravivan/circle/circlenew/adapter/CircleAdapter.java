/*
 * Binds social-feed posts ("circles") held in a list to RecyclerView rows, with an optional avatar
 * header row first when needHead is set. Each post's getType() picks a view holder (URL link,
 * single image, multi-image, video, word or audio). Binding always runs the shared author, text
 * and action-bar setup first and then the type-specific handler. Media that is not on disk is
 * requested through the presenter, and a later partial bind with a payload refreshes the row.
 * Expanded text state lives in a SparseBooleanArray keyed by data index, so it must be cleared
 * whenever indices shift.
 */
package com.dravivan.circle.circlenew.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.adapter.viewholder.AudioViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.CircleViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.ImageViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.MultiImageViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.URLViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.VideoViewHolder;
import com.dravivan.circle.circlenew.adapter.viewholder.WordViewHolder;
import com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity;
import com.dravivan.circle.circlenew.mvp.circlemain.CircleMainContract;
import com.dravivan.commonlibs.baseui.AdapterPlayerWrapper;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.VideoUtil;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Data rows sit after the optional header, so an adapter position minus getHeadViewCount() gives
 * the index into datas.
 */
public class CircleAdapter extends RecyclerView.Adapter {

    /**
     * Owned list that setDatas copies into, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<CircleEntity> datas = new ArrayList<>();
    private static final int TYPE_HEAD = 0;
    /**
     * Used for single-image thumbnails, with the photo placeholder shown while loading.
     */
    private DisplayImageOptions options;
    /**
     * Avatar options: a round crop with the head placeholder, used by handleCommonViewHolder for
     * each author image.
     */
    private DisplayImageOptions headerOptions;
    private Context context;
    private MediaFileHelper mediaFileHelper;
    /**
     * Tracks which circle's audio is playing, so a recycled audio row can tell whether to reset
     * its progress bar.
     */
    private AdapterPlayerWrapper playWrapper = new AdapterPlayerWrapper();

    private CircleMainContract.Presenter presenter;
    /**
     * Expanded or collapsed state of each post's text, keyed by data index rather than adapter
     * position, so it survives view recycling.
     */
    private final SparseBooleanArray sparseBooleanArray;
    /**
     * Controls both the extra header row and whether the praise, comment and forward controls are
     * shown.
     */
    private boolean needHead;

  

    /**
     * Builds the two image-option sets and the media helper up front. The presenter is not set
     * here, so setCirclePresenter must be called before the first bind, because every bind path
     * calls the presenter.
     */
    public CircleAdapter(Context context,boolean needHead) {
        this.context = context;
        mediaFileHelper = new MediaFileHelper(context);
        options = new DisplayImageOptions();
        options.setPlaceHolderResId(R.drawable.icon_photo_placeholder);

        headerOptions = new DisplayImageOptions();
        headerOptions.setShowRound(true);
        headerOptions.setPlaceHolderResId(R.drawable.head);
        this.needHead=needHead;
        sparseBooleanArray = new SparseBooleanArray();
    }

    /**
     * Returns 1 when a header row is shown and 0 otherwise. Every position-to-index conversion
     * subtracts this value.
     */
    private int getHeadViewCount(){
        if (needHead){
            return 1;
        }
        return 0;
    }

    public void setCirclePresenter(CircleMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 maps to TYPE_HEAD and position 3 reads datas.get(2). Without a
        // header, position 3 reads datas.get(3).
        int viewType;
        if (!needHead) {
            CircleEntity item = datas.get(position - getHeadViewCount());
            viewType = item.getType();
        } else {
            if (position == 0) {
                viewType = TYPE_HEAD;
            } else {
                CircleEntity item = datas.get(position - getHeadViewCount());
                viewType = item.getType();
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The header row gets its own layout. Every post type shares adapter_circle_item and
        // differs only in the holder class that wraps it.
        if (viewType == TYPE_HEAD) {
            View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_circle_green, parent, false);
            viewHolder = new HeaderViewHolder(headView);
            return viewHolder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_circle_item, parent, false);
        // The mapping from numeric type to holder class must match the switch cases in both
        // onBindViewHolder overloads.
        if (viewType == 4) {
            viewHolder = new URLViewHolder(view);
        } else if (viewType == 1) {
            viewHolder = new ImageViewHolder(view);
        } else if (viewType == 6) {
            viewHolder = new MultiImageViewHolder(view);
        } else if (viewType == 3) {
            viewHolder = new VideoViewHolder(view);
        } else if (viewType == 5) {
            viewHolder = new WordViewHolder(view);
        } else if (viewType == 2) {
            viewHolder = new AudioViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows return straight after binding the current user's avatar and click handler,
        // so none of the post code below runs for position 0.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEAD) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            YImageLoader.getInstance().displayImage(YFileHelper.getHeadFileId(presenter.getSelfId()), holder.ivHead);
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickHeadView(presenter.getSelfId());
                }
            });
            return;
        }
        // The data index, not the adapter position, is passed on so that the expand-state map and
        // datas are read with the same key.
        final int circlePosition = position - getHeadViewCount();
        CircleViewHolder holder = (CircleViewHolder) viewHolder;
        final CircleEntity circleItem = datas.get(circlePosition);
        // Common setup runs before the type handler, so the handler can override visibility that
        // the common step resets, such as urlTipTv and forwardView.
        holder.circleView.setVisibility(View.VISIBLE);

        handleCommonViewHolder(holder, circleItem, circlePosition);
        switch (holder.viewType) {
            case 4:
                handleURLViewHolder(holder, circleItem);
                return;
            case 1:
                handleImgViewHolder(holder, circleItem);
            case 6:
                handleMultiImgViewHolder(holder, circleItem);
                return;
            case 3:
                handleVideoViewHolder(holder, circleItem);
                return;
            case 2:
                handleAudioViewHolder(holder, circleItem);
                return;
        }
    }

    /**
     * Opens the long-press style menu for a post. Nothing happens when the post's tmpCircleId is
     * set and equals its circleId.
     */
    private void showDelReportDialog(final CircleEntity comment) {
        if (TextUtils.isEmpty(comment.getTmpCircleId()) || !comment.getCircleId().equals(comment.getTmpCircleId())) {
            final String circleId = comment.getCircleId();
            String[] menus;
            // Only the author's own posts get the second menu entry, so item2 can be clicked only
            // on the user's own posts.
            if(presenter.getSelfId()==comment.getPubUserId()) {
                menus = new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2), ResourceUtil.getString(R.string.str_del)};
            }else{
                menus = new String[]{ResourceUtil.getString(R.string.str_share_contextmenu2)};
            }
            DialogUtil.DialogParams params = new DialogUtil.DialogParams(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item1 sends a report. item2 opens a confirm dialog that reuses this same
                    // listener, so its sure button comes back here as dialog_sure_btn. That branch
                    // stops any audio before asking the presenter to delete.
                    if (v.getId() == R.id.item1) {
                        presenter.reportCircle(circleId);
                    } else if (v.getId() == R.id.item2) {
                        DialogUtil.showTwoButtonDialog(context,new DialogUtil.DialogParams(null, ResourceUtil.getString(R.string.str_circle_del_prompt),this));
                    }else if(v.getId()==R.id.dialog_sure_btn){
                        stopAudioPlay();
                        presenter.deleteCircle(circleId);
                    }
                }
            }, menus);
            DialogUtil.showMenuDialog(context, params, true);
        }
    }


    /**
     * Fills the parts every post row shares: the avatar, nickname, time, text body, delete or
     * report button, and the praise and comment bar. Because holders are recycled, every view it
     * touches is set on both branches.
     */
    private void handleCommonViewHolder(CircleViewHolder holder, final CircleEntity circleItem, final int position) {
        final int sponsorUserId = circleItem.getPubUserId();
        if (canShowImg()) {
            YImageLoader.getInstance().displayThumbImage(YFileHelper.getHeadFileId(sponsorUserId)+"", holder.headIv, headerOptions);
            holder.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   presenter.clickHeadView(sponsorUserId);
                }
            });
        }

        final String circleId = circleItem.getCircleId();
        final String title = circleItem.getCircleTitle();
        final long createTime = circleItem.getPubTime();

        final String userNick = presenter.getUserNick(sponsorUserId);
        holder.nameTv.setText(userNick);
        holder.timeTv.setText(DateViewUtil.getCommonTime(createTime,context.getResources()));
        String detailContent = circleItem.getDetailContent();
        // A post that claims to have content but has no detail text yet triggers a fetch. The row
        // is drawn now with whatever text exists and refreshed when the presenter updates it.
        if (circleItem.isHasContent() && TextUtils.isEmpty(detailContent)) {
            presenter.reqCircleContent(circleId);
        }

        // The body is the title plus one extra part. That part is the long-text file when a file
        // id exists, or else detailContent. For example, title "Hi" and detail " there" gives "Hi
        // there".
        String content = title;
        String fContentId = circleItem.getFileContentId();
        if (!TextUtils.isEmpty(fContentId)) {//如果有长文本 文本id
            // When the long-text file is not on disk yet, it is requested and only the title is
            // shown for now. The file content is appended only once it exists locally.
            if (!YFileHelper.isTxtExist(fContentId)) {
                presenter.downloadFileTcp(fContentId, 7, false);
            } else {
                String fileContent = FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fContentId));//获取长文本内容
                content += fileContent;
            }
        } else if (!TextUtils.isEmpty(detailContent)) {//如果长文本内容不为空 拼接
            content += detailContent;
        }

        if (TextUtils.isEmpty(content)) {//没有内容
            holder.contentTv.setVisibility(View.GONE);
        } else {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(content);
        }
        // Restores this post's expanded state, which defaults to false for unseen indices. The
        // listener writes each toggle back under the same data index.
        holder.contentTv.setExpand(sparseBooleanArray.get(position));
        holder.contentTv.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
            @Override
            public void statusChange(boolean isExpand) {
                sparseBooleanArray.put(position, isExpand);
            }
        });
        // Reset to invisible on every bind. Only handleURLViewHolder makes it visible again, so a
        // recycled link row does not leak its tip onto other types.
        holder.urlTipTv.setVisibility(View.INVISIBLE);
        holder.deleteOrReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelReportDialog(circleItem);
            }
        });
        // Without a header, the action bar is hidden entirely. With one, counts show as numbers,
        // or the label text when the count is zero.
        if (!this.needHead) {
            holder.forwardView.setVisibility(View.GONE);
            holder.praiseView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
        } else {
            final int commentMaxIndex = circleItem.getCommentCount();
            holder.commentTip.setText(commentMaxIndex == 0 ? ResourceUtil.getString(R.string.str_comment) : commentMaxIndex + "");
            int pariseCount = circleItem.getPariseCount();
            holder.praiseTip.setText(pariseCount == 0 ? ResourceUtil.getString(R.string.str_parise) : pariseCount + "");
            // Captured at bind time. A second tap on an already-praised post shows a toast instead
            // of calling clickParise, until the row is rebound with new data.
            final boolean parisedByMe = circleItem.isParisedByMe();
            holder.praiseIcon.setImageResource(parisedByMe ? R.drawable.icon_circlemain_parise2 : R.drawable.icon_circlemain_parise);
            holder.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Praise and comment taps are ignored for posts whose tmpCircleId equals their
                    // circleId, the same rule the delete or report menu applies.
                    if (TextUtils.isEmpty(circleItem.getTmpCircleId()) || !circleId.equals(circleItem.getTmpCircleId())) {
                        if(parisedByMe){
                            ToastUtils.showMessage(ResourceUtil.getString(R.string.you_already_liked));
                        }else {
                            presenter.clickParise(circleId);
                        }
                    }

                }
            });
            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(circleItem.getTmpCircleId()) || !circleId.equals(circleItem.getTmpCircleId())) {
                        // Passes the comment count read at bind time along with the circle id.
                        presenter.clickComment(circleId,commentMaxIndex);
                    }
                }
            });
            holder.forwardView.setVisibility(View.GONE);
        }

    }

    /**
     * Expects at least one attachment, because audios.get(0) would throw on an empty list. A
     * missing audio file is requested, but the play button is still wired.
     */
    private void handleAudioViewHolder(CircleViewHolder holder, final CircleEntity circleItem) {
        if(holder instanceof AudioViewHolder){
            List<FileParam> audios = circleItem.getAttaths();
            final FileParam audio = audios.get(0);
            final AudioViewHolder audioViewHolder = (AudioViewHolder) holder;

                    final String fileId = audio.getFileId();
                    if (!YFileHelper.isAudioExist(fileId)) {
                        presenter.downloadFileTcp(fileId, audio.getFileType(), false);
                    }

                    String circleId = circleItem.getCircleId();
                    // A recycled holder may still show another item's progress. Progress and the
                    // play icon are reset unless playWrapper reports this circle as the one
                    // playing.
                    if (!playWrapper.isPlaying(circleId)) {
                        audioViewHolder.pbSeek.setProgress(0);
                        audioViewHolder.btnPlay.setImageResource(R.drawable.audio_play);
                    }
                    audioViewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaFileHelper.onAudioPlayClick(fileId, audioViewHolder.pbSeek, audioViewHolder.btnPlay, false, R.drawable.audio_play, R.drawable.audio_pause, audioViewHolder.tvDuration);
                        }
                    });
                    // Treats the stored duration as seconds and scales it to milliseconds before
                    // the mm:ss format. A duration of 75 becomes 75000 and shows as "00:00-01:15".
                    audioViewHolder.tvDuration.setText("00:00-"+ DateUtil.format(audios.get(0).getDuration()*1000, "mm:ss"));
        }
    }

    /**
     * Stops both playback trackers. The helper may already be null after recycle(), hence the
     * check.
     */
    private void stopAudioPlay() {

        playWrapper.stopPlay();
        if (mediaFileHelper != null) {
            mediaFileHelper.stopAudioPlay();
        }
    }

    /**
     * Also expects at least one attachment. The thumbnail comes from disk if present. Otherwise it
     * is generated from a local video file, and if neither exists the file is requested.
     */
    private void handleVideoViewHolder(CircleViewHolder holder, final CircleEntity circleItem) {
        if(holder instanceof VideoViewHolder){
            List<FileParam> videos = circleItem.getAttaths();
            final FileParam video = videos.get(0);
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            //视频+视频封面
            final String fileId = video.getFileId();
            boolean videoExist = YFileHelper.isVideoExist(fileId);
            boolean thumbExist = YFileHelper.isThumbExist(fileId);

            if (thumbExist) {
                if (canShowImg()) {
                    YImageLoader.getInstance().displayThumbImage(fileId, videoViewHolder.videoImg);
                }
            }else {
                if (videoExist) {
                    String path = YFileHelper.getPathByName(YFileHelper.makeVideoName(fileId));//视频绝对路径
                    // The thumbnail is written under the name displayThumbImage looks up, so it
                    // must be created before the display call on the next line.
                    VideoUtil.createThumbs(path,YFileHelper.makeThumbName(fileId));//生成视频缩略图
                    if (canShowImg()) {
                        YImageLoader.getInstance().displayThumbImage(fileId, videoViewHolder.videoImg);//imgId转为imgPath然后用ImageLoader显示
                    }
                }else {
                    presenter.downloadFileTcp(fileId, 3, false);
                }
            }
            videoViewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaFileHelper.onVideoPlayClick(fileId);
                }
            });
            // The play overlay is shown on every bind, whether or not the video is on disk yet.
            videoViewHolder.videoPlay.setVisibility(View.VISIBLE);
            videoViewHolder.videoPlay.setImageResource(R.drawable.mile_play);
        }

    }

    /**
     * Returns true, so every image load guarded by it runs.
     */
    private boolean canShowImg(){
        return true;

    }



    /**
     * Hands the whole attachment list to the grid layout. A tap on any cell collects every file id
     * in order and opens the photo viewer at the tapped index.
     */
    private void handleMultiImgViewHolder(CircleViewHolder holder, CircleEntity circleItem) {
        if(holder instanceof MultiImageViewHolder){
            final List<FileParam> photos = circleItem.getAttaths();
            final MultiImageViewHolder multiImageViewHolder = (MultiImageViewHolder) holder;
            multiImageViewHolder.multiImageView.setList(photos);
            multiImageViewHolder.multiImageView.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ArrayList<String> fileIds = new ArrayList<String>();
                    for (FileParam photo : photos) {
                        fileIds.add(photo.getFileId());
                    }
                    PhotoDisplayActivity.jumpTcp(context, position, fileIds, "11");
                }
            });
        }

    }

    /**
     * Shows the first attachment as a single thumbnail. A tap opens the viewer on a one-item list
     * at index 0.
     */
    private void handleImgViewHolder(CircleViewHolder holder, final CircleEntity circleItem) {
        if(holder instanceof  ImageViewHolder){

            final List<FileParam> photos = circleItem.getAttaths();

            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.singleImg.setVisibility(View.VISIBLE);
            final String fileId = photos.get(0).getFileId();
            if (canShowImg()) {
                YImageLoader.getInstance().displayThumbImage(fileId, imageViewHolder.singleImg, options);
                imageViewHolder.singleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> fileIds = new ArrayList<String>();
                        fileIds.add(fileId);
                        PhotoDisplayActivity.jumpTcp(context, 0, fileIds, "11");
                    }
                });
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Partial updates assume a post row. The holder is cast to CircleViewHolder, so a
            // payload must not be sent for the header position.
            int circlePosition = position - getHeadViewCount();
            CircleViewHolder viewHolder = (CircleViewHolder) holder;
            CircleEntity circleItem = datas.get(circlePosition);
            handleCommonViewHolder(viewHolder, circleItem, circlePosition);
            switch (viewHolder.viewType) {
                case 4:
                    handleURLViewHolder(viewHolder, circleItem);
                    return;
                case 1:
                    // For image types, the first payload element is read as a CharSequence, and
                    // the image is reloaded only when it is non-empty.
                    CharSequence fileId = (CharSequence) payloads.get(0);
                    if (!TextUtils.isEmpty(fileId)) {
                        handleImgViewHolder(viewHolder, circleItem);
                    }
                    return;
                case 6:
                    fileId = (CharSequence) payloads.get(0);
                    if (!TextUtils.isEmpty(fileId)) {
                        handleMultiImgViewHolder(viewHolder, circleItem);
                    }
                case 3:
                    handleVideoViewHolder(viewHolder, circleItem);
                    return;
                case 2:
                    handleAudioViewHolder(viewHolder, circleItem);
                    return;
            }
        }
    }

    /**
     * Link rows override the defaults that common setup just applied. They show the link tip, show
     * the forward button when the header mode is on, and wire taps to the article screen and the
     * forward screen.
     */
    private void handleURLViewHolder(CircleViewHolder holder, final CircleEntity circleItem) {
        if(holder instanceof URLViewHolder){
            holder.urlTipTv.setVisibility(View.VISIBLE);
            holder.urlTipTv.setText(ResourceUtil.getString(R.string.forward_a_link));
            if(!needHead){
                holder.forwardView.setVisibility(View.GONE);
            }else {
                holder.forwardView.setVisibility(View.VISIBLE);
            }
            final URLViewHolder uRLViewHolder = (URLViewHolder) holder;
            final String logo = circleItem.getPicLogo();//链接图片Id
            final String linkUrl = circleItem.getLinkUrl();//链接url
            final String articleId = circleItem.getContentId();//链接内容Id
            final String contentTitle = circleItem.getContentTitle();//链接内容标题


            // A link without a logo id skips the image load, so the view keeps whatever the
            // recycled holder last displayed.
            if (!TextUtils.isEmpty(logo)) {
                YImageLoader.getInstance().displayThumbImage(logo, uRLViewHolder.urlImageIv);//显示链接图片
            }
            uRLViewHolder.urlContentTv.setText(contentTitle);//链接内容标题
            uRLViewHolder.urlBody.setOnClickListener(new View.OnClickListener() {//点击进入链接内容界面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    try {
                        // The detail screen is looked up by class name at tap time. If the class
                        // cannot be loaded or the start fails, the error is logged and nothing
                        // opens.
                        intent.setClass(context, Class.forName("com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity"));
                        intent.putExtra("LINK_URL", linkUrl).putExtra("TITLE", contentTitle).putExtra("ARTICAL_ID", articleId).putExtra("LOGO", logo);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        YLog.e(e);
                    }

                }
            });
            holder.forwardView.setOnClickListener(new View.OnClickListener() {//点击进入转发界面
                @Override
                public void onClick(View v) {
                    // The forward screen receives the same four link fields under its own extra
                    // keys.
                    Intent intent = new Intent(context,CircleForwardActivity.class);
                    intent.putExtra("CIRCLE_FORWARD_TITLE", contentTitle);
                    intent.putExtra("CIRCLE_FORWARD_LOGO", logo);
                    intent.putExtra("CIRCLE_FORWARD_LINK_URL", linkUrl);
                    intent.putExtra("CIRCLE_FORWARD_ARTICLE_ID", articleId);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Drops the context and presenter and stops audio. After this the adapter cannot bind again,
     * since binding calls the presenter and uses the context.
     */
    public void recycle() {
        context = null;
        presenter = null;
        if (mediaFileHelper != null) {
            mediaFileHelper.stopAudioPlay();
            mediaFileHelper = null;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the data rows plus the header row when present.
        return datas.size() + getHeadViewCount();
    }


    /**
     * Replaces all rows, with null treated as empty, and clears expand states because the indices
     * now refer to different posts. None of the mutators call notify methods, so the caller must
     * do that.
     */
    public void setDatas(List<CircleEntity> data) {
        datas.clear();
        sparseBooleanArray.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    /**
     * Appends to the end, so existing indices and their saved expand states stay valid.
     */
    public void addDatas(List<CircleEntity> data) {
        datas.addAll(data);
    }

    /**
     * Swaps one post in place, so the expand state at that index is kept. An index at or past the
     * end is ignored.
     */
    public void updateData(int index, CircleEntity circle) {
        if (index < datas.size()) {
            datas.remove(index);
            datas.add(index, circle);
        }
    }

    /**
     * Every later index shifts down by one, so all saved expand states are cleared rather than
     * moved.
     */
    public void removeData(int index) {
        datas.remove(index);
        sparseBooleanArray.clear();
    }

    /**
     * Inserting shifts later indices up by one, so saved expand states are cleared for the same
     * reason.
     */
    public void addData(int index, CircleEntity circle) {
        datas.add(index, circle);
        sparseBooleanArray.clear();
    }

    /**
     * Holds only the current user's avatar for the header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
        }
    }
}
