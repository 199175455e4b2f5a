package com.dravivan.sdklib.module.chat.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: chat messages, their files and drafts. DatabaseManager creates or
 * upgrades each one when the database is opened.
 */
public final class ChatTables {

    private static final DbTable CHAT_MESSAGE = new DbTable("chat_message", "id INTEGER PRIMARY KEY", "msg_id TEXT", "chat_id INTEGER", "sender_id INTEGER", "content TEXT", "send_time INTEGER", "state INTEGER",
            // the IM module's (impl/im/service/MessageManager): the rest of an ImMessage; state is 0 unread, 1 read
            "chat_type INTEGER", "msg_type INTEGER", "sender_name TEXT", "status INTEGER", "file_id TEXT", "local_file_id TEXT",
            "file_name TEXT", "file_size INTEGER", "duration INTEGER", "progress INTEGER", "audio_read INTEGER",
            "reply_msg_id TEXT", "reply_iid INTEGER", "reply_time INTEGER");
    /** Per chat (chat_id as text): pinned since top_time (ms, 0 not pinned), no sound for new messages. */
    private static final DbTable CHAT_SETTING = new DbTable("chat_setting", "chat_id TEXT PRIMARY KEY", "top_time INTEGER", "nobother INTEGER");
    /** Unsent input of a chat screen by the screen's key ("g" + group id, "s" + user id). */
    private static final DbTable CHAT_BUFFER = new DbTable("chat_buffer", "buffer_key TEXT PRIMARY KEY", "content TEXT", "update_time INTEGER");
    private static final DbTable CHAT_FILE = new DbTable("chat_file", "id INTEGER PRIMARY KEY", "msg_id TEXT", "file_name TEXT", "file_path TEXT", "file_size INTEGER");
    private static final DbTable CHAT_DRAFT = new DbTable("chat_draft", "chat_id INTEGER PRIMARY KEY", "content TEXT", "update_time INTEGER");

    private ChatTables() {
    }

    public static DbTable chatMessageTable() { return CHAT_MESSAGE; }
    public static DbTable chatFileTable() { return CHAT_FILE; }
    public static DbTable chatDraftTable() { return CHAT_DRAFT; }
    public static DbTable chatSettingTable() { return CHAT_SETTING; }
    public static DbTable chatBufferTable() { return CHAT_BUFFER; }
}
