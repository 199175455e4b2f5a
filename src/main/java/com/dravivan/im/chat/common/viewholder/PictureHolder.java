/*
 * Shows one picture message: the picture from its local path when the file exists, or a
 * placeholder otherwise, plus progress and the shared row parts. setData registers the row for
 * progress and redraws it. A redraw of someone else's picture that is missing and has not failed
 * before starts its download. A tap opens the file full screen.
 */
package com.dravivan.im.chat.common.viewholder;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.ChatItemMenuEvent;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.io.File;
import java.util.List;

/**
 * A picture message's row: the picture once it is here (a received one is fetched when first
 * shown), its transfer progress; a tap shows it large.
 */
public class PictureHolder extends MultiMediaHolder {
    private ImageView ivPicture;

    public PictureHolder(android.app.Activity activity, BaseChatPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    public View initView() {
        ChatRowViews.bind(this);
        ivPicture = (ImageView) mRootView.findViewById(R.id.iv_chat_picture);
        pbar = (ProgressBar) mRootView.findViewById(R.id.progress_file);
        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLarge();
            }
        });
        return mRootView;
    }

    @Override
    public int getHolderLayout() {
        return R.layout.chat_item_picture_im16;
    }

    @Override
    public int measureMsgContentWidth() {
        // measure(0, 0) gives the view's unconstrained size, which is used as the content width.
        ivPicture.measure(0, 0);
        return ivPicture.getMeasuredWidth();
    }

    @Override
    public void setData(List<ImMessage> messages, int position) {
        this.msgList = messages;
        this.position = position;
        msg = messages.get(position);
        // Registered first so that a download started by the redraw below reports progress to this
        // row.
        registNotifier();
        refreshView();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        setMessageReceiptStatusView();
        String path = getLocalFilePath(msg);
        if (new File(path).isFile()) {
            YImageLoader.getInstance().displayImageByPath(path, ivPicture);
        } else {
            // The placeholder also replaces any picture a reused row showed before.
            ivPicture.setImageResource(R.drawable.icon_pic_load);
            // Only received pictures are fetched here. A failed one is skipped, so redraws do not
            // start it again while its id stays in the list.
            if (msg.getSenderId() != YueyunClient.getSelfId() && !downloadErrorList.contains(getLocalFileId(msg))) {
                YueyunClient.getImService().asyncDownloadMsgFile(msg, false);
            }
        }
        // Called on every redraw so the bar hides once the status is no longer downloading or
        // uploading.
        updateProgress(msg.getProgress());
        ChatRowViews.side(this);
        chat_pop_layout.setOnLongClickListener(new ChatItemMenuEvent(position, msg, getActivity(), presenter));
        setTimeComp();
        setHeadComp();
        setDelivering();
        setResend();
        setReplyMsgView();
    }

    private void showLarge() {
        String path = getLocalFilePath(msg);
        // Nothing opens while the file is missing or the holder has no activity.
        if (getActivity() == null || !new File(path).isFile()) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(getActivity());
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        YImageLoader.getInstance().displayImageByPath(path, big);
        // Tapping the large picture closes the dialog.
        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(big, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
