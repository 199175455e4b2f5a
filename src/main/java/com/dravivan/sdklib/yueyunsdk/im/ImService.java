package com.dravivan.sdklib.yueyunsdk.im;

import android.text.TextUtils;

import com.dravivan.sdklib.impl.im.service.MessageManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.StatusObserver;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransManager;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM module's request side (mid 21, see {@link ImDefine}): sending text, picture, voice and
 * file messages into single chats (chat type 1, the chat id a user's id) and group chats (2, the
 * group's id), the stored messages and chat list ({@link MessageManager}), and each chat's
 * settings and unsent input. Replies and pushes are handled by {@link ImServiceProcess}.
 * <p>
 * A message sent is stored at once (status {@link ImMessage#STATUS_SENDING}, or
 * {@link ImMessage#STATUS_UPLOADING} while its file goes up) and returned, so the screen shows it
 * at once; the callback then gets {@link ImDefine#FUNC_SEND_MSG} with the message as now stored
 * (status OK, or FAILED / FILE_FAILED with the error code). Incoming messages are stored, told to
 * the listeners of {@link ImDefine#NOTIFY_NEW_MSG} and broadcast as {@link ImDefine#ACTION_MESSAGE}.
 * After each login the messages that waited on the server are fetched.
 */
public class ImService extends BaseService implements ImDefine {

    private static final ImService instance = new ImService();
    private final BaseServiceShare share = new BaseServiceShare();
    private final MessageManager store = MessageManager.getInstance();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-worker");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger counter = new AtomicInteger();
    /** Messages of mine whose file or request is under way in this run. */
    private final Set<String> inFlight = Collections.synchronizedSet(new HashSet<String>());

    private ImService() {
        // After each login: what an earlier run left half-sent is failed (ImServiceProcess.syncModuleData
        // fetches the waiting messages).
        AuthService.getInstance().registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1),
                new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(UIData data) {
                        worker.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<String> busy;
                                synchronized (inFlight) {
                                    busy = new ArrayList<>(inFlight);
                                }
                                store.updateStatusWhere(ImMessage.STATUS_SENDING, ImMessage.STATUS_FAILED, busy);
                                store.updateStatusWhere(ImMessage.STATUS_UPLOADING, ImMessage.STATUS_FILE_FAILED, busy);
                                store.updateStatusWhere(ImMessage.STATUS_DOWNLOADING, ImMessage.STATUS_OK, null);
                            }
                        });
                    }
                });
    }

    public static ImService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_IM;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    private ImServiceProcess process() {
        return ImServiceProcess.getInstance();
    }

    // ------------------------------------------------------------------ link and sync status

    /** Told of the link's status (256 lost, 257 connecting, 1025 connected) on the main thread. */
    public void registConnectObserver(StatusObserver observer) {
        if (observer != null && !share.getConnectStatusObservers().contains(observer)) {
            share.getConnectStatusObservers().add(observer);
        }
    }

    public void unRegistConnectObserver(StatusObserver observer) {
        share.getConnectStatusObservers().remove(observer);
    }

    /** Told when the data sync after a login starts (1027) and ends (1028), on the main thread. */
    public void registDataSyncObserver(StatusObserver observer) {
        if (observer != null && !share.getDataSyncStatusObserver().contains(observer)) {
            share.getDataSyncStatusObserver().add(observer);
        }
    }

    public void unRegistDataSyncObserver(StatusObserver observer) {
        share.getDataSyncStatusObserver().remove(observer);
    }

    /** Fetches the messages that waited for me (cid 2). */
    public void reqSyncOfflineMessages() {
        commonSend(CID_OFFLINE, "{}", null, null);
    }

    // ------------------------------------------------------------------ sending

    /** Sends text into a chat, answering beReplied when not null. Returns the stored message. */
    public ImMessage reqSendTextMessage(String chatId, int chatType, String text, ImMessage beReplied,
                                       INotifyCallBack callBack) {
        ImMessage m = newOutgoing(chatId, chatType, MSG_TYPE_TEXT, text);
        if (beReplied != null) {
            m.setBeRepliedMsgId(beReplied.getMessageId());
            m.setBeRepliedIid(beReplied.getSenderId());
            m.setBeRepliedTimestamp(beReplied.getTimestamp());
        }
        storeOutgoing(m);
        sendStored(m, null, callBack);
        return m;
    }

    /**
     * Sends a file into a chat: msgType {@link ImDefine#MSG_TYPE_PICTURE}, MSG_TYPE_AUDIO
     * (duration in seconds) or MSG_TYPE_FILE. The file at path is copied into the user's folder,
     * uploaded, then the message is sent. Returns the stored message (status UPLOADING).
     */
    public ImMessage reqSendFileMessage(String chatId, int chatType, int msgType, final String path, int duration,
                                       final INotifyCallBack callBack) {
        File src = new File(path == null ? "" : path);
        final ImMessage m = newOutgoing(chatId, chatType, msgType, msgType == MSG_TYPE_FILE ? src.getName() : "");
        m.setLocalFileId(m.getMessageId());
        m.setFileName(src.getName());
        m.setFileSize(src.length());
        m.setDuration(duration);
        m.setStatus(ImMessage.STATUS_UPLOADING);
        storeOutgoing(m);
        inFlight.add(m.getMessageId());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File dst = new File(getMsgFilePath(m));
                if (!dst.getAbsolutePath().equals(new File(path == null ? "" : path).getAbsolutePath())
                        && !copy(new File(path == null ? "" : path), dst)) {
                    fileFailed(m, callBack);
                    return;
                }
                upload(m, callBack);
            }
        });
        return m;
    }

    /**
     * Sends a failed message again (same id; the server does not relay it twice). A file message
     * whose file never went up is uploaded first.
     */
    public void reqResendMessage(final ImMessage msg, final INotifyCallBack callBack) {
        if (msg == null) {
            return;
        }
        boolean hasFile = isFileMessage(msg.getMsgType());
        if (hasFile && TextUtils.isEmpty(msg.getRealFileId())) {
            msg.setStatus(ImMessage.STATUS_UPLOADING);
            store.updateStatus(msg.getMessageId(), msg.getStatus());
            process().notifyUI(NOTIFY_MSG_CHANGED, msg);
            inFlight.add(msg.getMessageId());
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    upload(msg, callBack);
                }
            });
            return;
        }
        msg.setStatus(ImMessage.STATUS_SENDING);
        store.updateStatus(msg.getMessageId(), msg.getStatus());
        process().notifyUI(NOTIFY_MSG_CHANGED, msg);
        JSONObject extra = null;
        if (msg.getMsgType() == MSG_TYPE_ORG_CONTENT) {
            extra = new JSONObject();
            try {
                extra.put("vno", 1);
            } catch (JSONException e) {
                // plain key
            }
        }
        sendStored(msg, extra, callBack);
    }

    /**
     * Shares an org article into a chat: chatType 1 a user (chatId the user id), 2 a group.
     * shareContent is the article's share JSON, vno its format version, tipContent the text shown
     * where shared articles can't be shown. Stored and sent like any message (type 20).
     */
    public void reqShareOrgContentToChat(String shareContent, int vno, String tipContent, String chatId, int chatType,
                                         INotifyCallBack callBack) {
        ImMessage m = newOutgoing(chatId, chatType, MSG_TYPE_ORG_CONTENT, shareContent == null ? "" : shareContent);
        storeOutgoing(m);
        JSONObject extra = new JSONObject();
        try {
            extra.put("vno", vno);
            extra.put("tip", tipContent == null ? "" : tipContent);
        } catch (JSONException e) {
            // keys are plain strings
        }
        sendStored(m, extra, callBack);
    }

    private ImMessage newOutgoing(String chatId, int chatType, int msgType, String content) {
        ImMessage m = new ImMessage();
        int self = YueyunClient.getSelfId();
        long now = System.currentTimeMillis();
        m.setMessageId("m" + self + "-" + now + "-" + counter.incrementAndGet());
        m.setChatId(chatId == null ? "" : chatId.trim());
        m.setChatType(chatType == CHAT_TYPE_SINGLE ? CHAT_TYPE_SINGLE : CHAT_TYPE_GROUP);
        m.setSenderId(self);
        m.setSenderName(AuthService.getInstance().getSelfName());
        m.setMsgType(msgType);
        m.setMsgContent(content == null ? "" : content);
        m.setTimestamp(now);
        m.setStatus(ImMessage.STATUS_SENDING);
        m.setReaded(true);
        return m;
    }

    private void storeOutgoing(ImMessage m) {
        store.insertMessage(m, true);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    private void sendStored(final ImMessage m, JSONObject extra, final INotifyCallBack callBack) {
        JSONObject json = ImJson.toSend(m);
        if (extra != null) {
            for (java.util.Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String k = it.next();
                try {
                    json.put(k, extra.get(k));
                } catch (JSONException e) {
                    // copied as is
                }
            }
        }
        inFlight.add(m.getMessageId());
        commonSend(CID_SEND, json.toString(), m.getMessageId(), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                inFlight.remove(m.getMessageId());
                if (data.getData() == null) {
                    // never reached the server (no link): failed here
                    m.setStatus(ImMessage.STATUS_FAILED);
                    store.updateStatus(m.getMessageId(), m.getStatus());
                    process().notifyUI(NOTIFY_MSG_CHANGED, m);
                    process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
                    if (callBack != null) {
                        callBack.notifyCallBack(new UIData(FUNC_SEND_MSG,
                                data.isRspSuccess() ? SdkDefine.CODE_NETBROKEN : data.getErrorCode(), m));
                    }
                } else if (callBack != null) {
                    callBack.notifyCallBack(data);
                }
            }
        });
    }

    private void upload(final ImMessage m, final INotifyCallBack callBack) {
        final String path = getMsgFilePath(m);
        YueyunClient.getFTransManager().upload(m.getLocalFileId(), FILE_CATEGORY, fileType(m.getMsgType()), path,
                new FTransObserver() {
                    private int shown = -1;

                    @Override
                    public void onSuccess(FileTransferParam param, int code) {
                        YueyunClient.getFTransManager().delelteOneSuccessTask(param.getFilePath());
                        if (!TextUtils.isEmpty(param.getRealUploadfileId())) {
                            m.setRealFileId(param.getRealUploadfileId());
                        }
                        m.setProgress(100);
                        m.setStatus(ImMessage.STATUS_SENDING);
                        store.updateMessage(m);
                        process().notifyUI(NOTIFY_MSG_CHANGED, m);
                        sendStored(m, null, callBack);
                    }

                    @Override
                    public void onFailure(FileTransferParam param, int errorCode) {
                        fileFailed(m, callBack);
                    }

                    @Override
                    public void onProgress(FileTransferParam param, long current, long total) {
                        int p = (int) (current * 100 / total);
                        if (p / 10 != shown / 10) {
                            shown = p;
                            m.setProgress(p);
                            process().notifyUI(NOTIFY_MSG_CHANGED, m);
                        }
                    }

                    @Override
                    public void onCancel(FileTransferParam param, int code) {
                        fileFailed(m, callBack);
                    }

                    @Override
                    public void onOtherEvent(FileTransferParam param, int eventCode) {
                        if (eventCode == FTransManager.EVENT_REAL_FILE_ID) {
                            m.setRealFileId(param.getRealUploadfileId());
                        }
                    }
                });
    }

    private void fileFailed(ImMessage m, INotifyCallBack callBack) {
        inFlight.remove(m.getMessageId());
        m.setStatus(ImMessage.STATUS_FILE_FAILED);
        m.setRealFileId("");
        store.updateMessage(m);
        process().notifyUI(NOTIFY_MSG_CHANGED, m);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
        if (callBack != null) {
            process().postCallback(callBack, new UIData(FUNC_SEND_MSG, SdkDefine.CODE_NETBROKEN, m));
        }
    }

    private static boolean copy(File from, File to) {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            YLog.e(e);
            return false;
        }
    }

    // ------------------------------------------------------------------ message files

    public static boolean isFileMessage(int msgType) {
        return msgType == MSG_TYPE_PICTURE || msgType == MSG_TYPE_AUDIO || msgType == MSG_TYPE_VIDEO
                || msgType == MSG_TYPE_FILE;
    }

    private static int fileType(int msgType) {
        switch (msgType) {
            case MSG_TYPE_PICTURE:
                return FILE_TYPE_PICTURE;
            case MSG_TYPE_AUDIO:
                return FILE_TYPE_AUDIO;
            case MSG_TYPE_VIDEO:
                return FILE_TYPE_VIDEO;
            default:
                return FILE_TYPE_FILE;
        }
    }

    /** The id the message's file is named by here: its local id, else the server's. */
    public static String getLocalFileId(ImMessage msg) {
        return TextUtils.isEmpty(msg.getLocalFileId()) ? msg.getRealFileId() : msg.getLocalFileId();
    }

    /**
     * The name of the message's file in the user's folder: YFileHelper's picture / audio / video
     * names of its local id; a file keeps its extension ("m1-2-3.pdf").
     */
    public static String getMsgFileName(ImMessage msg) {
        String id = getLocalFileId(msg);
        switch (msg.getMsgType()) {
            case MSG_TYPE_PICTURE:
                return YFileHelper.makePicName(id);
            case MSG_TYPE_AUDIO:
                return YFileHelper.makeAudioName(id);
            case MSG_TYPE_VIDEO:
                return YFileHelper.makeVideoName(id);
            default:
                String name = msg.getFileName() == null ? "" : msg.getFileName();
                int dot = name.lastIndexOf('.');
                return dot > 0 ? id + name.substring(dot) : id;
        }
    }

    public static String getMsgFilePath(ImMessage msg) {
        return YFileHelper.getPathByName(getMsgFileName(msg));
    }

    /**
     * Fetches the file of a received message when it is not here (or always, force). Listeners of
     * {@link ImDefine#NOTIFY_MSG_CHANGED} hear its progress and the end (progress 100, or -1 when
     * it could not be fetched).
     */
    public void asyncDownloadMsgFile(final ImMessage msg, boolean force) {
        if (msg == null || TextUtils.isEmpty(msg.getRealFileId()) || !isFileMessage(msg.getMsgType())) {
            return;
        }
        String path = getMsgFilePath(msg);
        final int type = fileType(msg.getMsgType());
        if ((!force && new File(path).isFile())
                || YueyunClient.getFTransManager().isDownloading(msg.getRealFileId(), type)) {
            return;
        }
        msg.setStatus(ImMessage.STATUS_DOWNLOADING);
        msg.setProgress(0);
        process().notifyUI(NOTIFY_MSG_CHANGED, msg);
        YueyunClient.getFTransManager().download(msg.getRealFileId(), FILE_CATEGORY, type, path, new FTransObserver() {
            private int shown = -1;

            @Override
            public void onSuccess(FileTransferParam param, int code) {
                YueyunClient.getFTransManager().delelteOneSuccessTask(param.getFilePath());
                done(100);
            }

            @Override
            public void onFailure(FileTransferParam param, int errorCode) {
                done(-1);
            }

            @Override
            public void onProgress(FileTransferParam param, long current, long total) {
                int p = (int) (current * 100 / total);
                if (p / 10 != shown / 10 && p < 100) {
                    shown = p;
                    msg.setProgress(p);
                    process().notifyUI(NOTIFY_MSG_CHANGED, msg);
                }
            }

            @Override
            public void onCancel(FileTransferParam param, int code) {
                done(-1);
            }

            @Override
            public void onOtherEvent(FileTransferParam param, int eventCode) {
            }

            private void done(int progress) {
                msg.setStatus(ImMessage.STATUS_OK);
                msg.setProgress(progress);
                store.updateStatus(msg.getMessageId(), ImMessage.STATUS_OK);
                process().notifyUI(NOTIFY_MSG_CHANGED, msg);
            }
        });
    }

    /** 1 once the voice clip was played, 0 before (-1: no such message). */
    public int queryAudioPlayStatus(String msgId) {
        return store.queryAudioPlayStatus(msgId);
    }

    public void updateAudioPlayStatus(String msgId, int status) {
        store.updateAudioPlayStatus(msgId, status);
    }

    // ------------------------------------------------------------------ stored messages

    /** Up to count messages of the chat older than beforeTime (0: the newest), oldest first. */
    public List<ImMessage> queryMessages(int chatId, int chatType, long beforeTime, int count) {
        return store.queryMessages(chatId, chatType, beforeTime, count);
    }

    public ImMessage queryMessage(String msgId) {
        return store.queryMessage(msgId);
    }

    /** The message sent by iid at timestamp, or null. */
    public ImMessage queryBeRepliedMessage(int iid, long timestamp) {
        return store.queryMessageBySender(iid, timestamp);
    }

    public void updateBeRepliedMsgId(String msgId, String beRepliedMsgId) {
        store.updateBeRepliedMsgId(msgId, beRepliedMsgId);
    }

    /** Marks the chat read; the chat list listeners hear of it when anything was unread. */
    public void markChatRead(int chatId, int chatType) {
        if (store.markRead(chatId, chatType) > 0) {
            process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
        }
    }

    public void deleteMessage(String msgId) {
        store.deleteMessage(msgId);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    /** Forgets the chat's messages (it stays in the list when it is a group of mine). */
    public void clearChatMessages(int chatId, int chatType) {
        store.deleteChatMessages(chatId, chatType);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    /** Removes the chat from the list: its messages and its pin. */
    public void deleteChat(int chatId, int chatType) {
        store.deleteChatMessages(chatId, chatType);
        store.updateTopTime(String.valueOf(chatId), 0);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    /** Forgets every stored message (Settings). */
    public void delAllMessages() {
        store.deleteAllMessages();
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    // ------------------------------------------------------------------ chat list

    /**
     * The chat list: every chat with stored messages and every group of mine, each with its newest
     * message, unread count and settings; pinned ones first (newest pin first), then by newest
     * message.
     */
    public List<ChatBox> queryChatBoxes() {
        List<ChatBox> boxes = store.queryChatBoxes();
        List<GroupEntity> groups = YueyunClient.getGroupService().queryAllGroupFromDb();
        for (GroupEntity g : groups) {
            int id;
            try {
                id = Integer.parseInt(g.getGroupId());
            } catch (NumberFormatException | NullPointerException e) {
                continue;
            }
            int boxType = g.getType() == GroupEntity.TYPE_MEETING ? CHAT_TYPE_MEETING : CHAT_TYPE_GROUP;
            ChatBox found = null;
            for (ChatBox b : boxes) {
                if (b.getChatId() == id && b.getChatType() != CHAT_TYPE_SINGLE) {
                    found = b;
                    break;
                }
            }
            if (found == null) {
                found = new ChatBox();
                found.setChatId(id);
                store.fillSettings(found);
                boxes.add(found);
            }
            found.setChatType(boxType);
            found.setDisplayName(g.getGroupName());
        }
        Collections.sort(boxes, new Comparator<ChatBox>() {
            @Override
            public int compare(ChatBox a, ChatBox b) {
                if ((a.getTopTime() > 0) != (b.getTopTime() > 0)) {
                    return a.getTopTime() > 0 ? -1 : 1;
                }
                if (a.getTopTime() != b.getTopTime()) {
                    return Long.compare(b.getTopTime(), a.getTopTime());
                }
                return Long.compare(time(b), time(a));
            }

            private long time(ChatBox box) {
                return box.getLastMessage() == null ? 0 : box.getLastMessage().getTimestamp();
            }
        });
        return boxes;
    }

    /** Unread messages of all chats (the launcher badge). */
    public int queryChatBoxUnReadCount() {
        return store.queryAllUnreadCount();
    }

    public int queryUnreadCount(int chatId, int chatType) {
        return store.queryUnreadMessageCountByChatId(chatId, chatType);
    }

    // ------------------------------------------------------------------ chat settings

    /** Whether the chat is pinned to the top of the list. Settings are kept per chat id. */
    public boolean isChatTop(String chatId, int chatType) {
        return store.queryTopTime(chatId) > 0;
    }

    /** Pins the chat at timestamp (ms, as text), or unpins it ("" or 0). */
    public void updateTopTimestamp(String timestamp, String chatId) {
        long t;
        try {
            t = TextUtils.isEmpty(timestamp) ? 0 : Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            t = 0;
        }
        store.updateTopTime(chatId, t);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    /** Whether new messages of the chat come without sound. */
    public boolean isNobother(String chatId, int chatType) {
        return chatId != null && store.isNobother(chatId);
    }

    public void updateNobother(boolean noBother, String chatId, int chatType) {
        store.updateNobother(chatId, noBother);
        process().notifyUI(NOTIFY_CHAT_LIST_CHANGE);
    }

    /** The unsent input a chat screen kept under key ("" when none). */
    public String queryChatBuffer(String key) {
        return store.queryBuffer(key);
    }

    public void saveChatBuffer(String key, String text) {
        store.saveBuffer(key, text);
    }

    /**
     * The meeting status of a group's chat: 1 when its meeting has ended (the chat takes no more
     * input), 0 otherwise, as the meeting service's notices record it.
     */
    public int queryMeetingStatus(String groupId) {
        try {
            return org.suirui.immediatoe.dravivan.service.DravivanManager.getMeetService()
                    .isMeetEnded(Long.parseLong(groupId)) ? 1 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
