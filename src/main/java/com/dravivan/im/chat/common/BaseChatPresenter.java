package com.dravivan.im.chat.common;

import android.media.AudioManager;
import android.text.TextUtils;

import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.im.chat.common.viewholder.MultiMediaHolder;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat screen's messages: loads them from the store a page at a time (oldest first in
 * {@link #getMessages()}), sends, and keeps the list in step with the IM module's replies and
 * notices (it is the callback of its sends and resends, and listens to new and changed messages).
 */
public abstract class BaseChatPresenter implements INotifyCallBack<UIData> {
    /** Messages loaded per page. */
    public static final int PAGE_SIZE = 20;

    protected final IBaseChatView view;
    protected final int chatId;
    protected final int chatType;
    protected final int selfId;
    protected final IMPlayerWrapper playWrapper;
    protected final AudioManager audioManager;
    /** Text to look for when the screen opens (a search hit), or null. */
    protected final String searchCondition;
    protected final List<ImMessage> messages = new ArrayList<>();
    private final Map<String, MultiMediaHolder> fileHolders = new HashMap<>();
    private ImMessage replyMessage;
    private boolean destroyed;

    protected BaseChatPresenter(IBaseChatView view, String searchCondition, int chatId, int chatType, int selfId,
                                IMPlayerWrapper playWrapper, AudioManager audioManager) {
        this.view = view;
        this.searchCondition = searchCondition;
        this.chatId = chatId;
        this.chatType = chatType;
        this.selfId = selfId;
        this.playWrapper = playWrapper;
        this.audioManager = audioManager;
    }

    public List<ImMessage> getMessages() {
        return messages;
    }

    public int getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    /** Listens to the IM module's message notices. */
    public void registNotify() {
        YueyunClient.getImService().registNotifiers(this, ImDefine.FUNC_SEND_MSG, ImDefine.NOTIFY_NEW_MSG,
                ImDefine.NOTIFY_MSG_CHANGED);
    }

    public void unRegistNotify() {
        YueyunClient.getImService().unRegistNotifiers(this, ImDefine.FUNC_SEND_MSG, ImDefine.NOTIFY_NEW_MSG,
                ImDefine.NOTIFY_MSG_CHANGED);
    }

    /**
     * The newest page, marked read; with a search condition, older pages until a message holding
     * it shows, which is then scrolled to.
     */
    public void loadFirst() {
        messages.clear();
        messages.addAll(YueyunClient.getImService().queryMessages(chatId, chatType, 0, PAGE_SIZE));
        markRead();
        if (!TextUtils.isEmpty(searchCondition)) {
            int pos = findText(searchCondition);
            while (pos < 0 && loadDataManual() > 0) {
                pos = findText(searchCondition);
            }
            if (pos >= 0) {
                view.refreshMessages(false);
                view.scrollToMessage(pos);
                return;
            }
        }
        view.refreshMessages(true);
    }

    private int findText(String text) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            ImMessage m = messages.get(i);
            if (m.getMsgContent() != null && m.getMsgContent().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the next older page in front; how many messages came (0: none are left). */
    public int loadDataManual() {
        if (messages.isEmpty()) {
            return 0;
        }
        // up to and including the oldest one's time, so messages of the same millisecond are not
        // lost; those already shown are left out
        long before = messages.get(0).getTimestamp() + 1;
        List<ImMessage> older = YueyunClient.getImService().queryMessages(chatId, chatType, before, PAGE_SIZE);
        List<ImMessage> add = new ArrayList<>();
        for (ImMessage m : older) {
            if (indexOf(m.getMessageId()) < 0) {
                add.add(m);
            }
        }
        messages.addAll(0, add);
        return add.size();
    }

    /**
     * Loads older pages until the message with this id is among the loaded ones: {its position,
     * how many messages were loaded}; the position is -1 when it is not stored.
     */
    public int[] loadDataUntilContainMsg(String msgId) {
        int loaded = 0;
        int pos = indexOf(msgId);
        while (pos < 0) {
            int n = loadDataManual();
            if (n == 0) {
                break;
            }
            loaded += n;
            pos = indexOf(msgId);
        }
        return new int[]{pos, loaded};
    }

    /** Shows the list (loadCount messages were put in front) at position. */
    public void jumpToPosition(int position, int loadCount) {
        view.refreshMessages(false);
        view.scrollToMessage(position);
    }

    /** Rebinds the rows (a voice clip started or stopped, a message changed). */
    public void updateAdapter() {
        view.refreshMessages(false);
    }

    public int indexOf(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (msgId.equals(messages.get(i).getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the chat again when its newest loaded message is no longer stored (the chat was
     * cleared, or messages deleted, elsewhere).
     */
    public void reloadIfGone() {
        if (!messages.isEmpty()
                && YueyunClient.getImService().queryMessage(messages.get(messages.size() - 1).getMessageId()) == null) {
            loadFirst();
        }
    }

    /** The chat's unread messages become read. */
    public void markRead() {
        YueyunClient.getImService().markChatRead(chatId, chatType);
    }

    // ------------------------------------------------------------------ sending

    /** Sends text (answering the message set with setReplyMessage, if any); false for blank text. */
    public boolean sendText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        ImMessage m = YueyunClient.getImService().reqSendTextMessage(String.valueOf(chatId), chatType, text,
                replyMessage, this);
        setReplyMessage(null);
        addMessage(m);
        return true;
    }

    /** Sends a picture, voice clip (duration in seconds) or file (ImDefine.MSG_TYPE_*). */
    public void sendFile(int msgType, String path, int duration) {
        ImMessage m = YueyunClient.getImService().reqSendFileMessage(String.valueOf(chatId), chatType, msgType, path,
                duration, this);
        addMessage(m);
    }

    private void addMessage(ImMessage m) {
        if (m != null && indexOf(m.getMessageId()) < 0) {
            messages.add(m);
        }
        view.refreshMessages(true);
    }

    public ImMessage getReplyMessage() {
        return replyMessage;
    }

    /** The message the next text answers; null: none. */
    public void setReplyMessage(ImMessage message) {
        replyMessage = message;
        view.showReplyMessage(message);
    }

    /** Deletes a message from the chat and the store. */
    public void deleteMessage(ImMessage m) {
        YueyunClient.getImService().deleteMessage(m.getMessageId());
        int i = indexOf(m.getMessageId());
        if (i >= 0) {
            messages.remove(i);
        }
        if (replyMessage != null && replyMessage.getMessageId().equals(m.getMessageId())) {
            setReplyMessage(null);
        }
        view.refreshMessages(false);
    }

    /** Forgets the loaded messages (the chat was cleared). */
    public void clearMessages() {
        messages.clear();
        view.refreshMessages(false);
    }

    // ------------------------------------------------------------------ file rows

    /** A row showing the file of fileId, told of its progress. */
    public void registFileHolder(String fileId, MultiMediaHolder holder) {
        if (!TextUtils.isEmpty(fileId)) {
            for (Map.Entry<String, MultiMediaHolder> e : new ArrayList<>(fileHolders.entrySet())) {
                if (e.getValue() == holder) {
                    fileHolders.remove(e.getKey());
                }
            }
            fileHolders.put(fileId, holder);
        }
    }

    // ------------------------------------------------------------------ replies and notices

    @Override
    public void notifyCallBack(UIData data) {
        if (destroyed || data == null) {
            return;
        }
        switch (data.getFuncId()) {
            case ImDefine.FUNC_SEND_MSG:
            case ImDefine.NOTIFY_MSG_CHANGED:
                if (data.getData() instanceof ImMessage) {
                    onMessageChanged((ImMessage) data.getData());
                }
                if (data.getFuncId() == ImDefine.FUNC_SEND_MSG && !data.isRspSuccess()) {
                    view.showErrorCode(data.getErrorCode());
                }
                break;
            case ImDefine.NOTIFY_NEW_MSG:
                if (data.getData() instanceof ImMessage && isOfThisChat((ImMessage) data.getData())) {
                    ImMessage m = (ImMessage) data.getData();
                    if (indexOf(m.getMessageId()) < 0) {
                        messages.add(m);
                        markRead();
                        view.refreshMessages(true);
                    }
                }
                break;
            default:
                handleOther(data);
                break;
        }
    }

    /** Replies and notices other than the IM module's. */
    protected void handleOther(UIData data) {
    }

    protected boolean isOfThisChat(ImMessage m) {
        boolean single = m.getChatType() == ImDefine.CHAT_TYPE_SINGLE;
        return single == (chatType == ImDefine.CHAT_TYPE_SINGLE) && String.valueOf(chatId).equals(m.getChatId());
    }

    private void onMessageChanged(ImMessage changed) {
        if (changed.getProgress() == -1) {
            MultiMediaHolder.markDownloadError(changed);
        }
        int i = indexOf(changed.getMessageId());
        if (i < 0) {
            return;
        }
        ImMessage m = messages.get(i);
        if (m != changed) {
            m.setStatus(changed.getStatus());
            m.setProgress(changed.getProgress());
            m.setRealFileId(changed.getRealFileId());
            m.setTimestamp(changed.getTimestamp());
            m.setSenderName(changed.getSenderName());
        }
        MultiMediaHolder holder = fileHolders.get(com.dravivan.sdklib.yueyunsdk.im.ImService.getLocalFileId(m));
        if (holder != null && holder.showsMessage(m) && changed.getProgress() > 0 && changed.getProgress() < 100) {
            holder.updateProgress(changed.getProgress());
        } else {
            view.refreshMessages(false);
        }
    }

    public void onDestroy() {
        destroyed = true;
        unRegistNotify();
        fileHolders.clear();
        if (playWrapper != null) {
            playWrapper.stopPlay();
        }
    }
}
