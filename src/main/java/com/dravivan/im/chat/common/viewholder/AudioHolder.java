/*
 * Renders one voice message in a chat list and handles tapping it to play. setData stores the
 * list, message and position, then refreshView fills the row: it sizes the bubble from the clip's
 * duration, shows the duration and unread marker on the correct side, and on a background pool
 * either downloads a missing file or checks the message status. A tap hands playback to one of two
 * player wrappers, chosen by the audio file's header, after stopping the other one. showPlay reads
 * that same header to decide which player to ask whether this file is playing, and so whether to
 * show the animated icon. initView must run before setData because the listeners and views it sets
 * up are used on every refresh.
 */
package com.dravivan.im.chat.common.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.audio.PlayVolumeCallBack;
import com.dravivan.commonlibs.audio.VolumeView;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.ChatItemMenuEvent;
import com.dravivan.im.chat.customviews.MessageReceiptStatusView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import hugo.weaving.DebugLog;

import java.util.List;

/***********************************
 * 描述：单聊 语音消息 item 定制
 ***********************************/
public class AudioHolder extends MultiMediaHolder {

    private TextView tvDuration;
    private TextView mTvDurationRight;
    private ImageView mIv_audio;
    private IMPlayerWrapper playWrapper;
    private LinearLayout audio_content;
    private AudioPlayerWrapper mAudioPlayerWrapper;
    private View audio_unread_tip;

    /**
     * Both players come from the caller, and this holder switches between them for each file:
     * mAudioPlayerWrapper is used when the file header is "26", and playWrapper is used for every
     * other header.
     */
    public AudioHolder(IMPlayerWrapper playWrapper,
                       Activity activity, BaseChatPresenter presenter, AudioPlayerWrapper audioPlayerWrapper) {
        super(activity, presenter);
        this.playWrapper = playWrapper;
        this.mAudioPlayerWrapper = audioPlayerWrapper;
    }

    @Override
    public int measureMsgContentWidth() {
        // Measuring with 0 (MeasureSpec.UNSPECIFIED, size 0) reports the width the bubble's
        // children want, without any limit from the parent.
        audio_content.measure(0, 0);
        return audio_content.getMeasuredWidth();
    }

    @Override
    public int getHolderLayout() {
        return R.layout.adapter_item_chat_audio_green;
    }

    @Override
    public View initView() {
        tvName = (TextView) mRootView.findViewById(R.id.tv_name);
        pbar = (ProgressBar) mRootView.findViewById(R.id.progress_audio);
        tvDuration = (TextView) mRootView.findViewById(R.id.tv_duration);
        mTvDurationRight = (TextView) mRootView.findViewById(R.id.tv_duration_right);
        tvTopDate = (TextView) mRootView.findViewById(R.id.tv_time_sysinfo);
        time_and_divider = mRootView.findViewById(R.id.time_and_divider);
        time_divider = mRootView.findViewById(R.id.time_divider);
        tvHeadMine = (HeadView) mRootView.findViewById(R.id.tv_head_mine);
        tvHeadOther = (HeadView) mRootView.findViewById(R.id.tv_head_other);
        mIv_audio = (ImageView) mRootView.findViewById(R.id.iv_audio);
        lineContent = (LinearLayout) mRootView.findViewById(R.id.line_content);
        pSend = mRootView.findViewById(R.id.progress_send);
        btnResend = mRootView.findViewById(R.id.btn_resend);
        audio_unread_tip = mRootView.findViewById(R.id.audio_unread_tip);
        msgReceiptStatusView = (MessageReceiptStatusView) mRootView.findViewById(R.id.message_receipt_status_view);
        tv_pop_time = (TextView) mRootView.findViewById(R.id.tv_datetime);
        chat_pop_layout = (ViewGroup) mRootView.findViewById(R.id.chat_pop_layout);
        audio_content = (LinearLayout) mRootView.findViewById(R.id.audio_content);

        newAudioClick();
        chat_pop_layout.setOnClickListener(onAudioItemClick);
        tvHeadOther.setOnClickListener(onHeadOtherClick);
        return mRootView;
    }

    /**
     * Created once in initView through newAudioClick and attached to chat_pop_layout, so one
     * listener serves every message this holder is later bound to.
     */
    private View.OnClickListener onAudioItemClick;

    private void newAudioClick(){
        onAudioItemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            /* 状态为103或100时不播放，列表中有相同文件时刷新界面 */
                if (msg.getStatus() == 103
                        || msg.getStatus() == 100) {
                    // For a message in status 103 or 100, a tap never plays. If any message in the
                    // list has a real file id equal to this message's local file id, the row is
                    // refreshed; if none matches, the tap is ignored.
                    for (int i = 0; i < msgList.size(); i++) {
                        if (msgList.get(i).getRealFileId().equals(getLocalFileId(msg))) {
                            refreshView();
                            return;
                        }
                    }
                    return;
                }
                // A file that is still downloading gives a toast instead of playback, so the
                // player is never started on a partial file.
                if (YueyunClient.getFTransManager().isDownloading(getLocalFileId(msg), 2)) {
                    ToastUtils.showMessage(R.string.audio_downloading);
                    return;
                } else {
                    playAudio();
                }
            }

        };
    }

    /**
     * When playWrapper reports that playback has finished, the presenter refreshes the list so the
     * row falls back to its static icon.
     */
    private IMPlayerWrapper.OnCallBack mOnCallBack = new IMPlayerWrapper.OnCallBack() {
        @Override
        public void onCallBackFinsh() {
            presenter.updateAdapter();
        }
    };

    /**
     * 播放音频
     */
    private void playAudio() {
        // The header of the local file picks the player. The same check is repeated in showPlay so
        // that both methods agree on which wrapper owns this file.
        String originFileName = YFileHelper.makeAudioName(getLocalFileId(msg));
        String audioFilePath = YFileHelper.getPathByName(originFileName);
        String type = FileUtils.getFileHeader(audioFilePath);
        if("26".equals(type)){
            playWrapper.stopPlay();
            // The callback checks both the file name and the timestamp before touching mIv_audio.
            // The holder may have been rebound through setData to another message while this clip
            // plays, and without the check it would change that message's icon.
            mAudioPlayerWrapper.playAudio(originFileName, msg.getTimestamp(), new PlayVolumeCallBack() {
                @Override
                public void onVolumeChange(double volume, float progress) {
                    String fileName = YFileHelper.makeAudioName(getLocalFileId(msg));
                    if (!mAudioPlayerWrapper.isSameFile(fileName) || !mAudioPlayerWrapper.isSameTime(msg.getTimestamp())) {
                        return;
                    }
                    if (!mAudioPlayerWrapper.isPlaying(fileName)) {
                        mIv_audio.setImageResource(YueyunClient
                                .getSelfId() == msg.getSenderId() ? R.drawable.xuehao_icon_message_audio_left
                                : R.drawable.xuehao_icon_message_audio_right);
                    }
                }
            });
            // Unlike the other branch, no showPlay call follows here; the animation state comes
            // from the list refresh, which runs refreshView and then showPlay.
            presenter.updateAdapter();
            // A status other than 1 means unplayed. The flag is cleared in memory and storage
            // once, and the unread marker is hidden right away.
            if (msg.getAudioReadStatus() != 1) {
                setAudioAlreadyPlay(msg);
                audio_unread_tip.setVisibility(View.GONE);
            }
        }else{
            // The other player is stopped first so two clips never sound at once. The position and
            // timestamp passed to updateContent let playWrapper tell apart messages that share a
            // file name.
            mAudioPlayerWrapper.stopPlay();
            playWrapper.updateContent(originFileName, position,msg.getTimestamp());
            playWrapper.startPlay();
            // The finish callback is set after startPlay. It only triggers a list refresh through
            // mOnCallBack.
            playWrapper.setOnCallBack(mOnCallBack);
            showPlay();
            if (msg.getAudioReadStatus() != 1) {
                setAudioAlreadyPlay(msg);
                audio_unread_tip.setVisibility(View.GONE);
            }
        }
    }

    private void showPlay(){
        // The static and animated icons are chosen by whether the current user sent the message,
        // and each pairs a different left/right drawable.
        int audio_play_icon = YueyunClient.getSelfId() == msg.getSenderId() ? R.drawable.xuehao_icon_message_audio_left
                : R.drawable.xuehao_icon_message_audio_right;

        int audio_anim_icon = YueyunClient.getSelfId() == msg.getSenderId() ? R.drawable.audio_play_animation_right
                : R.drawable.audio_play_animation_left;
        String originFileName = YFileHelper.makeAudioName(getLocalFileId(msg));
        String audioFilePath = YFileHelper.getPathByName(originFileName);
        String type = FileUtils.getFileHeader(audioFilePath);
        if ("26".equals(type)) {
            if (mAudioPlayerWrapper.isPlaying(YFileHelper.makeAudioName(getLocalFileId(msg)))) {
                mIv_audio.setImageResource(audio_anim_icon);
                // The cast relies on the animation resources being AnimationDrawable. start() is
                // needed because the drawable does not animate on its own after setImageResource.
                AnimationDrawable animationDrawable = (AnimationDrawable) mIv_audio.getDrawable();
                animationDrawable.start();//开始动画
            } else {
                mIv_audio.setImageResource(audio_play_icon);
            }
        }else{
            if (playWrapper.isPlaying(YFileHelper.makeAudioName(getLocalFileId(msg)))) {
                mIv_audio.setImageResource(audio_anim_icon);
                AnimationDrawable animationDrawable = (AnimationDrawable) mIv_audio.getDrawable();
                animationDrawable.start();//开始动画
            } else {
                mIv_audio.setImageResource(audio_play_icon);
            }
        }
    }

    /**
     * 设置语音组件：检查下载、显示时长
     * 处理播放、停止动画的显示
     */
    @DebugLog
    private void setAudioComp() {
    /*
     * 更新进度
     */
        updateProgress(msg.getProgress());

        // The file check and any download run on the fixed pool, not on the thread that binds the
        // row. checkMsgStatus is therefore also called from that pool thread.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
            /*
             * 本地文件不存在、未下载出错且不是自己发送的消息时开始下载，
             * 否则检查消息状态
			 */
                boolean isExists = YFileHelper.isAudioExist(getLocalFileId(msg));
                // A download starts only if the file is missing, its id is not in
                // downloadErrorList (so a failed file is not retried on every refresh), and
                // someone else sent the message; in every other case the status is checked
                // instead.
                if (!isExists
                        && !downloadErrorList.contains(getLocalFileId(msg))
                        && msg.getSenderId() != YueyunClient.getSelfId()){
                    // 开始下载
                    YueyunClient.getImService().asyncDownloadMsgFile(msg, false);
                } else {
                    checkMsgStatus();
                }
            }
        });

        /*
         * 设置语音长度
		 */
        int duration = msg.getDuration();
        YLog.d("LMTPLAYAUDIO","duration"+duration);
        // The params are cast to FrameLayout.LayoutParams, so lineContent is expected to sit
        // inside a FrameLayout. If no params are set yet, fresh wrap_content params are made.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lineContent
                .getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        // Self-sent messages align to the end and show white duration text with no unread marker.
        // Received messages align to the start and show the marker only when the stored play
        // status is exactly 0.
        if (YueyunClient.getSelfId() == msg.getSenderId()) {
            mTvDurationRight.setVisibility(View.GONE);
            tvDuration.setVisibility(View.VISIBLE);
            tvDuration.setText(duration + "''");
            tvDuration.setTextColor(Color.WHITE);
            audio_unread_tip.setVisibility(View.GONE);

            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            if (YueyunConfigs.isKindergarten())
                chat_pop_layout.setBackgroundResource(R.drawable.ic_chat_item_right_bg_new);
            else
                chat_pop_layout.setBackgroundResource(R.drawable.ic_chat_item_right_bg_new);
            mIv_audio.setImageResource(R.drawable.xuehao_icon_message_audio_left);
        } else {
            tvDuration.setVisibility(View.GONE);
            mTvDurationRight.setVisibility(View.VISIBLE);
            mTvDurationRight.setText(duration + "''");
            mTvDurationRight.setTextColor(Color.parseColor("#003e30"));
            // The read status comes from the IM service on every refresh, not from the message
            // object, so a status saved by setAudioAlreadyPlay is picked up after a rebind.
            int audioReadStatus = YueyunClient.getImService().queryAudioPlayStatus(msg.getMessageId());
            if(audioReadStatus == 0){
                audio_unread_tip.setVisibility(View.VISIBLE);
            }else {
                audio_unread_tip.setVisibility(View.GONE);
            }
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            chat_pop_layout.setBackgroundResource(R.drawable.ic_chat_item_left_bg_new);
            mIv_audio.setImageResource(R.drawable.xuehao_icon_message_audio_right);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audio_content.getLayoutParams();
        // Bubble width grows with the square root of the duration, so long clips don't span the
        // screen. With a 40dp step, 1s gives 40dp, 4s gives 80dp and 9s gives 120dp; a duration of
        // 0 is sized as 1s.
        layoutParams.width = (int) (Math.sqrt(Math.max(duration, 1)) * UIUtils.dp2px(40.0f));
        if (YueyunClient.getSelfId() == msg.getSenderId()) {
            audio_content.setGravity(Gravity.RIGHT);
        }else{
            audio_content.setGravity(Gravity.LEFT);
        }
        audio_content.setLayoutParams(layoutParams);
        lineContent.setLayoutParams(params);
    /*
     * 长按菜单事件
	 */
        chat_pop_layout.setOnLongClickListener(new ChatItemMenuEvent(position,msg, getActivity(),presenter));
        // Called last so it overwrites the static icon set above with the animation when this
        // message's file is the one now playing.
        showPlay();
    }

    @Override
    public void setData(List<ImMessage> msgList, int position) {
        // The list, message and position stored here are read later by the click listener,
        // playAudio and setAudioComp, so they must be set before refreshView.
        this.msgList = msgList;
        msg = msgList.get(position);
        this.position = position;
        // 注册通知
        registNotifier();
        // Notifier registration comes first so that status changes during the refresh are not
        // missed.
        refreshView();
    }

    @Override
    public void refreshView() {
        // Order matters: setAudioComp sets the bubble background and icon, and the later steps add
        // the time, avatar, sending state and resend controls around it.
        super.refreshView();
    /*
     * 设置消息回执状态
	 */
        setMessageReceiptStatusView();

        setAudioComp();

        /*
         * 设置时间显示
		 */
        setTimeComp();

        /*
         * 设置头像
		 */
        setHeadComp();

        /*
         * 设置消息发送状态
		 */
        setDelivering();

        setResend();

        setReplyMsgView();
    }

    /**
     * A negative volume is clamped to 0 while progress passes through unchanged. For example,
     * volume -1 with progress 0.4 draws as volume 0 at 0.4; a null view is ignored.
     */
    private void updateVolumeView(int volume,float progress,VolumeView volume_view) {
        if (volume < 0) {
            if (null != volume_view) {
                volume_view.setVolumeAndProgress(0,progress);
            }
            return;
        }
        if (null != volume_view) {
            volume_view.setVolumeAndProgress(volume,progress);
        }
    }

    /**
     * Resets a present view to volume 0 and progress 0.0.
     */
    private void clearVolumeView(VolumeView volume_view){
        if(null != volume_view){
            volume_view.setVolumeAndProgress(0,0.0f);
        }
    }
    /**
     * Sets read status 1 on the message at once so the current screen reflects it, then saves the
     * status by message id on the fixed pool.
     */
    private void setAudioAlreadyPlay(final ImMessage msg){
        msg.setAudioReadStatus(1);
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                YueyunClient.getImService().updateAudioPlayStatus(msg.getMessageId(), 1);
            }
        });
    }
}
