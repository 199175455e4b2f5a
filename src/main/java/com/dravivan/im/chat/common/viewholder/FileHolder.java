/*
 * Shows one file or video message: the name, the size with a state word, the progress bar and the
 * shared row parts. setData registers the row with the presenter for progress and then redraws it.
 * A tap either reports where the file is saved or starts a download, clearing an earlier failure
 * first.
 */
package com.dravivan.im.chat.common.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.ChatItemMenuEvent;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * A file (or video) message's row: the file's name and size, and whether it is here; a tap
 * fetches it, or tells where it is kept.
 */
public class FileHolder extends MultiMediaHolder {
    private TextView tvFileName;
    private TextView tvFileInfo;

    public FileHolder(android.app.Activity activity, BaseChatPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    public View initView() {
        ChatRowViews.bind(this);
        tvFileName = (TextView) mRootView.findViewById(R.id.tv_file_name);
        tvFileInfo = (TextView) mRootView.findViewById(R.id.tv_file_info);
        pbar = (ProgressBar) mRootView.findViewById(R.id.progress_file);
        chat_pop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFileClick();
            }
        });
        return mRootView;
    }

    @Override
    public int getHolderLayout() {
        return R.layout.chat_item_file_im16;
    }

    @Override
    public int measureMsgContentWidth() {
        // measure(0, 0) asks for the unconstrained size, so this is the name's natural width.
        tvFileName.measure(0, 0);
        return tvFileName.getMeasuredWidth();
    }

    @Override
    public void setData(List<ImMessage> messages, int position) {
        this.msgList = messages;
        this.position = position;
        msg = messages.get(position);
        // Registered before the redraw so progress for this file's id reaches this row.
        registNotifier();
        refreshView();
    }

    /**
     * Below 1024 the size is shown as plain bytes; 1536 gives 1.5K and 3145728 gives 3.0M.
     * Locale.ROOT keeps the dot as the decimal mark.
     */
    static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fK", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.1fM", bytes / 1024.0 / 1024.0);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        setMessageReceiptStatusView();
        tvFileName.setText(msg.getFileName().isEmpty() ? msg.getMsgContent() : msg.getFileName());
        boolean here = new File(getLocalFilePath(msg)).isFile();
        String state;
        // A running transfer takes precedence over the check on disk; only an idle message shows
        // downloaded, failed or tap-to-download.
        if (msg.getStatus() == ImMessage.STATUS_DOWNLOADING) {
            state = "下载中";
        } else if (msg.getStatus() == ImMessage.STATUS_UPLOADING) {
            state = "上传中";
        } else if (here) {
            state = "已下载";
        } else {
            // A failed id stays in the shared list until a tap removes it, so the retry text
            // persists across binds.
            state = downloadErrorList.contains(getLocalFileId(msg)) ? "下载失败，点击重试" : "点击下载";
        }
        tvFileInfo.setText(size(msg.getFileSize()) + "  " + state);
        updateProgress(msg.getProgress());
        ChatRowViews.side(this);
        chat_pop_layout.setOnLongClickListener(new ChatItemMenuEvent(position, msg, getActivity(), presenter));
        setTimeComp();
        setHeadComp();
        setDelivering();
        setResend();
        setReplyMsgView();
    }

    private void onFileClick() {
        String path = getLocalFilePath(msg);
        if (new File(path).isFile()) {
            ToastUtils.showMessage("文件已保存到：" + path);
        } else if (msg.getStatus() != ImMessage.STATUS_DOWNLOADING && msg.getStatus() != ImMessage.STATUS_UPLOADING) {
            // Clearing the id lets the next redraw show the plain download text instead of the
            // failure text.
            downloadErrorList.remove(getLocalFileId(msg));
            YueyunClient.getImService().asyncDownloadMsgFile(msg, false);
        }
    }
}
