/*
 * Declares each notice table once, as a DbTable made of a table name followed by SQLite column
 * definitions, and returns that instance from a static accessor. No database work happens here.
 * Apart from categories and drafts, every table refers back to a notice through notice_id.
 */
package com.dravivan.sdklib.module.notice.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: notices, their categories, files, receivers, reads, replies,
 * comments, likes and drafts. DatabaseManager creates or upgrades each one when the database is
 * opened.
 */
public final class NoticeTables {

    /**
     * category_id points at notice_category.id.
     */
    private static final DbTable NOTICE = new DbTable("notice", "id INTEGER PRIMARY KEY", "category_id INTEGER", "sender_id INTEGER", "title TEXT", "content TEXT", "send_time INTEGER");
    private static final DbTable NOTICE_CATEGORY = new DbTable("notice_category", "id INTEGER PRIMARY KEY", "name TEXT");
    private static final DbTable NOTICE_FILE = new DbTable("notice_file", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "file_name TEXT", "file_url TEXT");
    /**
     * Keyed by its own id, so the same notice and user pair can be recorded more than once.
     */
    private static final DbTable NOTICE_READ = new DbTable("notice_read", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "user_id INTEGER", "read_time INTEGER");
    private static final DbTable NOTICE_REPLY = new DbTable("notice_reply", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "user_id INTEGER", "content TEXT", "reply_time INTEGER");
    /**
     * Who a notice goes to: one notice and user pair per row, with no time column.
     */
    private static final DbTable NOTICE_RECEIVER = new DbTable("notice_receiver", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "user_id INTEGER");
    /**
     * Drafts carry no notice_id or category_id.
     */
    private static final DbTable NOTICE_DRAFT = new DbTable("notice_draft", "id INTEGER PRIMARY KEY", "title TEXT", "content TEXT", "update_time INTEGER");
    private static final DbTable NOTICE_COMMENT = new DbTable("notice_comment", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable NOTICE_LIKE = new DbTable("notice_like", "id INTEGER PRIMARY KEY", "notice_id INTEGER", "user_id INTEGER", "like_time INTEGER");

    private NoticeTables() {
    }

    /**
     * Each accessor returns the same static instance on every call.
     */
    public static DbTable noticeTable() { return NOTICE; }
    public static DbTable noticeCategoryTable() { return NOTICE_CATEGORY; }
    public static DbTable noticeFileTable() { return NOTICE_FILE; }
    public static DbTable noticeReadTable() { return NOTICE_READ; }
    public static DbTable noticeReplyTable() { return NOTICE_REPLY; }
    public static DbTable noticeReceiverTable() { return NOTICE_RECEIVER; }
    public static DbTable noticeDraftTable() { return NOTICE_DRAFT; }
    public static DbTable noticeCommentTable() { return NOTICE_COMMENT; }
    public static DbTable noticeLikeTable() { return NOTICE_LIKE; }
}
