package com.dravivan.sdklib.impl.im.service;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.module.chat.db.ChatTables;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored chat messages (table chat_message of the user database, see ChatTables) and the
 * per-chat settings (chat_setting: pinned, no disturbing) and unsent input (chat_buffer).
 * <p>
 * A message's row keeps the chat as chat_id (a user's id for a single chat, from my side: the
 * other user; a group's id) and chat_type (1 or 2; a meeting group's box type 100 is stored as 2),
 * and state 0 while I have not read it ({@link #STATE_UNREAD}), 1 after. All methods answer
 * nothing (0, null, empty) when no user database is open.
 */
public final class MessageManager {
    /** A message's state in chat_message: received and not yet read. */
    public static final int STATE_UNREAD = 0;
    /** A message's state in chat_message: read, or sent by me. */
    public static final int STATE_READ = 1;

    private static final String COLUMNS = "msg_id, chat_id, chat_type, sender_id, sender_name, msg_type, content, "
            + "send_time, state, status, file_id, local_file_id, file_name, file_size, duration, progress, audio_read, "
            + "reply_msg_id, reply_iid, reply_time";

    private static final MessageManager instance = new MessageManager();

    /** The database whose tables were checked; older files get the columns added on first use. */
    private SQLiteDatabase checked;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null && db != checked) {
            try {
                ChatTables.chatMessageTable().upgradeTable(db);
                ChatTables.chatSettingTable().upgradeTable(db);
                ChatTables.chatBufferTable().upgradeTable(db);
                checked = db;
            } catch (RuntimeException e) {
                YLog.e(e);
                return null;
            }
        }
        return db;
    }

    /** Group boxes (2 and meeting 100) keep their messages as chat type 2. */
    private static int storedType(int chatType) {
        return chatType == 1 ? 1 : 2;
    }

    // ------------------------------------------------------------------ messages

    /**
     * Unread messages stored for the chat: rows of chat_message with this chat id and type and
     * state {@link #STATE_UNREAD}. 0 when no user database is open.
     */
    public int queryUnreadMessageCountByChatId(int chatId, int chatType) {
        return count("select count(*) from chat_message where chat_id = ? and chat_type = ? and state = ?",
                String.valueOf(chatId), String.valueOf(storedType(chatType)), String.valueOf(STATE_UNREAD));
    }

    /** Unread messages of all chats. */
    public int queryAllUnreadCount() {
        return count("select count(*) from chat_message where state = ?", String.valueOf(STATE_UNREAD));
    }

    /** Stores the message unless one with its id is stored already; true when stored now. */
    public synchronized boolean insertMessage(ImMessage m, boolean read) {
        SQLiteDatabase db = db();
        if (db == null || m == null || m.getMessageId() == null) {
            return false;
        }
        if (queryMessage(m.getMessageId()) != null) {
            return false;
        }
        try {
            db.execSQL("insert into chat_message (" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{m.getMessageId(), chatIdNumber(m.getChatId()), storedType(m.getChatType()),
                            m.getSenderId(), m.getSenderName(), m.getMsgType(), m.getMsgContent(), m.getTimestamp(),
                            read ? STATE_READ : STATE_UNREAD, m.getStatus(), m.getRealFileId(), m.getLocalFileId(),
                            m.getFileName(), m.getFileSize(), m.getDuration(), m.getProgress(), m.getAudioReadStatus(),
                            m.getBeRepliedMsgId(), m.getBeRepliedIid(), m.getBeRepliedTimestamp()});
            m.setReaded(read);
            return true;
        } catch (RuntimeException e) {
            YLog.e(e);
            return false;
        }
    }

    /** Writes back what changes after storing: status, time, the file's ids and progress. */
    public void updateMessage(ImMessage m) {
        exec("update chat_message set status = ?, send_time = ?, file_id = ?, local_file_id = ?, progress = ?, "
                        + "sender_name = ? where msg_id = ?",
                m.getStatus(), m.getTimestamp(), m.getRealFileId(), m.getLocalFileId(), m.getProgress(),
                m.getSenderName(), m.getMessageId());
    }

    public void updateStatus(String msgId, int status) {
        exec("update chat_message set status = ? where msg_id = ?", status, msgId);
    }

    /** Marks messages of mine left in one of the statuses (an earlier run ended while sending) as status. */
    public void updateStatusWhere(int oldStatus, int status, List<String> except) {
        List<String> ids = queryIds("select msg_id from chat_message where status = ?", String.valueOf(oldStatus));
        for (String id : ids) {
            if (except == null || !except.contains(id)) {
                updateStatus(id, status);
            }
        }
    }

    public ImMessage queryMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        List<ImMessage> list = select("msg_id = ?", new String[]{msgId}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Up to count messages of the chat sent before beforeTime (ms; 0 or less: the newest), oldest
     * first.
     */
    public List<ImMessage> queryMessages(int chatId, int chatType, long beforeTime, int count) {
        String where = "chat_id = ? and chat_type = ?" + (beforeTime > 0 ? " and send_time < ?" : "");
        String[] args = beforeTime > 0
                ? new String[]{String.valueOf(chatId), String.valueOf(storedType(chatType)), String.valueOf(beforeTime)}
                : new String[]{String.valueOf(chatId), String.valueOf(storedType(chatType))};
        List<ImMessage> list = select(where, args, "send_time desc, id desc", count);
        Collections.reverse(list);
        return list;
    }

    /** The chat's newest message, or null. */
    public ImMessage queryLastMessage(int chatId, int chatType) {
        List<ImMessage> list = queryMessages(chatId, chatType, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Marks the chat's messages read; how many were unread. */
    public int markRead(int chatId, int chatType) {
        int n = queryUnreadMessageCountByChatId(chatId, chatType);
        if (n > 0) {
            exec("update chat_message set state = ? where chat_id = ? and chat_type = ? and state = ?",
                    STATE_READ, chatId, storedType(chatType), STATE_UNREAD);
        }
        return n;
    }

    public void deleteMessage(String msgId) {
        exec("delete from chat_message where msg_id = ?", msgId);
    }

    public void deleteChatMessages(int chatId, int chatType) {
        exec("delete from chat_message where chat_id = ? and chat_type = ?", chatId, storedType(chatType));
    }

    public void deleteAllMessages() {
        exec("delete from chat_message");
    }

    /** The message sent by iid at timestamp (the one a reply names when its id was not known), or null. */
    public ImMessage queryMessageBySender(int iid, long timestamp) {
        List<ImMessage> list = select("sender_id = ? and send_time = ?",
                new String[]{String.valueOf(iid), String.valueOf(timestamp)}, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateBeRepliedMsgId(String msgId, String beRepliedMsgId) {
        exec("update chat_message set reply_msg_id = ? where msg_id = ?", beRepliedMsgId, msgId);
    }

    /** 1 once the voice clip was played, 0 before; -1 when the message is not stored. */
    public int queryAudioPlayStatus(String msgId) {
        ImMessage m = queryMessage(msgId);
        return m == null ? -1 : m.getAudioReadStatus();
    }

    public void updateAudioPlayStatus(String msgId, int status) {
        exec("update chat_message set audio_read = ? where msg_id = ?", status, msgId);
    }

    /**
     * One box for each chat with stored messages: its newest message and unread count (chat type
     * 1 or 2), with the chat's settings.
     */
    public List<ChatBox> queryChatBoxes() {
        List<ChatBox> boxes = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return boxes;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("select chat_id, chat_type, sum(case when state = 0 then 1 else 0 end) from chat_message "
                    + "group by chat_id, chat_type", null);
            while (c != null && c.moveToNext()) {
                ChatBox box = new ChatBox();
                box.setChatId(c.getInt(0));
                box.setChatType(c.getInt(1));
                box.setUnreadCount(c.getInt(2));
                boxes.add(box);
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        for (ChatBox box : boxes) {
            box.setLastMessage(queryLastMessage(box.getChatId(), box.getChatType()));
            fillSettings(box);
        }
        return boxes;
    }

    /** Sets the box's pinned time and no-disturbing flag from chat_setting. */
    public void fillSettings(ChatBox box) {
        String id = String.valueOf(box.getChatId());
        box.setTopTime(queryTopTime(id));
        box.setNoBother(isNobother(id));
    }

    // ------------------------------------------------------------------ settings and input

    /** When the chat was pinned (ms); 0 when it is not. */
    public long queryTopTime(String chatId) {
        return queryLong("select top_time from chat_setting where chat_id = ?", chatId);
    }

    /** Pins the chat at topTime (ms), or unpins it (0). */
    public void updateTopTime(String chatId, long topTime) {
        ensureSetting(chatId);
        exec("update chat_setting set top_time = ? where chat_id = ?", topTime, chatId);
    }

    public boolean isNobother(String chatId) {
        return queryLong("select nobother from chat_setting where chat_id = ?", chatId) == 1;
    }

    public void updateNobother(String chatId, boolean noBother) {
        ensureSetting(chatId);
        exec("update chat_setting set nobother = ? where chat_id = ?", noBother ? 1 : 0, chatId);
    }

    private void ensureSetting(String chatId) {
        exec("insert or ignore into chat_setting (chat_id, top_time, nobother) values (?, 0, 0)", chatId);
    }

    /** The unsent input kept under key; "" when none. */
    public String queryBuffer(String key) {
        SQLiteDatabase db = db();
        if (db == null || key == null) {
            return "";
        }
        Cursor c = null;
        try {
            c = db.rawQuery("select content from chat_buffer where buffer_key = ?", new String[]{key});
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    /** Keeps text under key; empty text forgets what was kept. */
    public void saveBuffer(String key, String text) {
        if (key == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            exec("delete from chat_buffer where buffer_key = ?", key);
        } else {
            exec("insert or replace into chat_buffer (buffer_key, content, update_time) values (?, ?, ?)", key, text,
                    System.currentTimeMillis());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static long chatIdNumber(String chatId) {
        try {
            return Long.parseLong(chatId == null ? "" : chatId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private List<ImMessage> select(String where, String[] args, String order, int limit) {
        List<ImMessage> out = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return out;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("select " + COLUMNS + " from chat_message where " + where
                    + (order == null ? "" : " order by " + order) + (limit > 0 ? " limit " + limit : ""), args);
            while (c != null && c.moveToNext()) {
                out.add(read(c));
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    private static ImMessage read(Cursor c) {
        ImMessage m = new ImMessage();
        m.setMessageId(c.getString(0));
        m.setChatId(String.valueOf(c.getLong(1)));
        m.setChatType(c.getInt(2));
        m.setSenderId(c.getInt(3));
        m.setSenderName(c.isNull(4) ? "" : c.getString(4));
        m.setMsgType(c.getInt(5));
        m.setMsgContent(c.isNull(6) ? "" : c.getString(6));
        m.setTimestamp(c.getLong(7));
        m.setReaded(c.getInt(8) == STATE_READ);
        m.setStatus(c.getInt(9));
        m.setRealFileId(c.isNull(10) ? "" : c.getString(10));
        m.setLocalFileId(c.isNull(11) ? "" : c.getString(11));
        m.setFileName(c.isNull(12) ? "" : c.getString(12));
        m.setFileSize(c.getLong(13));
        m.setDuration(c.getInt(14));
        m.setProgress(c.getInt(15));
        m.setAudioReadStatus(c.getInt(16));
        m.setBeRepliedMsgId(c.isNull(17) ? "" : c.getString(17));
        m.setBeRepliedIid(c.getInt(18));
        m.setBeRepliedTimestamp(c.getLong(19));
        return m;
    }

    private int count(String sql, String... args) {
        return (int) queryLong(sql, args);
    }

    private long queryLong(String sql, String... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } catch (RuntimeException e) {
            YLog.e(e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private List<String> queryIds(String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return out;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c != null && c.moveToNext()) {
                out.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    private void exec(String sql, Object... args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            db.execSQL(sql, args);
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }
}
