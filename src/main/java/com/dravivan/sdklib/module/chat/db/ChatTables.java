package com.dravivan.sdklib.module.chat.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: chat messages, their files and drafts. DatabaseManager creates or
 * upgrades each one when the database is opened.
 */
public final class ChatTables {

    private static final DbTable CHAT_MESSAGE = new DbTable("chat_message", "id INTEGER PRIMARY KEY", "msg_id TEXT", "chat_id INTEGER", "sender_id INTEGER", "content TEXT", "send_time INTEGER", "state INTEGER");
    private static final DbTable CHAT_FILE = new DbTable("chat_file", "id INTEGER PRIMARY KEY", "msg_id TEXT", "file_name TEXT", "file_path TEXT", "file_size INTEGER");
    private static final DbTable CHAT_DRAFT = new DbTable("chat_draft", "chat_id INTEGER PRIMARY KEY", "content TEXT", "update_time INTEGER");

    private ChatTables() {
    }

    public static DbTable chatMessageTable() { return CHAT_MESSAGE; }
    public static DbTable chatFileTable() { return CHAT_FILE; }
    public static DbTable chatDraftTable() { return CHAT_DRAFT; }
}
