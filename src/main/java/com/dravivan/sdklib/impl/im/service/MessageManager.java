package com.dravivan.sdklib.impl.im.service;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The stored chat messages (table chat_message), as far as the group module reads them.
 */
public final class MessageManager {
    /** A message's state in chat_message: received and not yet read. */
    public static final int STATE_UNREAD = 0;

    private static final MessageManager instance = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Unread messages stored for the chat: rows of chat_message with this chat_id and state
     * {@link #STATE_UNREAD}. The table keeps no chat type, so chatType does not narrow the count.
     * 0 when no user database is open.
     */
    public int queryUnreadMessageCountByChatId(int chatId, int chatType) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null) {
            return 0;
        }
        Cursor c = null;
        try {
            c = db.rawQuery("select count(*) from chat_message where chat_id = ? and state = ?",
                    new String[]{String.valueOf(chatId), String.valueOf(STATE_UNREAD)});
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } catch (RuntimeException e) {
            YLog.e(e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
