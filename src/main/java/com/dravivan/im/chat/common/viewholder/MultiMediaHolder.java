package com.dravivan.im.chat.common.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.sdklib.yueyunsdk.im.ImService;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chat row whose message has a file (picture, voice, file): the file's local id, its transfer
 * progress in {@link #pbar}, and the files that could not be fetched (not tried again on every
 * bind).
 */
public abstract class MultiMediaHolder extends BaseChatHolder {
    /** Local ids of files whose download failed in this run. */
    protected static final List<String> downloadErrorList = Collections.synchronizedList(new ArrayList<String>());

    /** The transfer's progress; null when the row has none. */
    protected ProgressBar pbar;

    public MultiMediaHolder(Activity activity, BaseChatPresenter presenter) {
        super(activity, presenter);
    }

    /** A failed download: its file is not fetched again on its own. */
    public static void markDownloadError(ImMessage m) {
        String id = ImService.getLocalFileId(m);
        if (id != null && !downloadErrorList.contains(id)) {
            downloadErrorList.add(id);
        }
    }

    /** The id the message's file is named by here. */
    protected String getLocalFileId(ImMessage m) {
        return ImService.getLocalFileId(m);
    }

    /** The path of the message's file here (it may not be there yet). */
    protected String getLocalFilePath(ImMessage m) {
        return ImService.getMsgFilePath(m);
    }

    /** Whether this row shows that message now. */
    public boolean showsMessage(ImMessage m) {
        return msg != null && m != null && msg.getMessageId().equals(m.getMessageId());
    }

    /** Shows the progress bar while the file moves (0 to 99 percent), hides it otherwise. */
    public void updateProgress(int progress) {
        if (pbar == null) {
            return;
        }
        boolean moving = msg != null && (msg.getStatus() == ImMessage.STATUS_DOWNLOADING
                || msg.getStatus() == ImMessage.STATUS_UPLOADING) && progress >= 0 && progress < 100;
        pbar.setVisibility(moving ? View.VISIBLE : View.GONE);
        if (moving) {
            pbar.setProgress(progress);
        }
    }

    /** Shows the message's transfer state again; may be called off the main thread. */
    protected void checkMsgStatus() {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    updateProgress(msg.getProgress());
                }
            }
        });
    }

    /** Asks the presenter to tell this row of its file's progress. */
    protected void registNotifier() {
        if (presenter != null && msg != null) {
            presenter.registFileHolder(getLocalFileId(msg), this);
        }
    }
}
