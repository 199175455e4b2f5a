/*
 * Declares each article-related table once, as a DbTable built from a table name followed by
 * SQLite column definitions, and hands out that same instance through one static accessor per
 * table. Nothing here opens or queries a database; the accessors return fixed objects, so every
 * caller sees the same table name and columns. Most tables link to an article through article_id;
 * the exceptions are noted below.
 */
package com.dravivan.sdklib.module.article.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: articles and what hangs off them: drafts, media, columns, topics,
 * reading history, comments, likes and notifications. DatabaseManager creates or upgrades each
 * one when the database is opened.
 */
public final class ArticleDataManager {

    /**
     * The central table; the tables below point at its id through article_id unless noted. Time
     * columns here and below are plain INTEGER columns, and the schema fixes no unit for them.
     */
    private static final DbTable ARTICLE = new DbTable("article", "id INTEGER PRIMARY KEY", "title TEXT", "author_id INTEGER", "content TEXT", "publish_time INTEGER");
    /**
     * Drafts have no article_id, so the schema does not tie a draft to a published article row.
     */
    private static final DbTable ARTICLE_DRAFT = new DbTable("article_draft", "id INTEGER PRIMARY KEY", "title TEXT", "content TEXT", "update_time INTEGER");
    private static final DbTable ARTICLE_TAG = new DbTable("article_tag", "id INTEGER PRIMARY KEY", "article_id INTEGER", "tag TEXT");
    private static final DbTable ARTICLE_IMAGE = new DbTable("article_image", "id INTEGER PRIMARY KEY", "article_id INTEGER", "url TEXT");
    private static final DbTable ARTICLE_CATEGORY = new DbTable("article_category", "id INTEGER PRIMARY KEY", "name TEXT");
    private static final DbTable ARTICLE_COLUMN = new DbTable("article_column", "id INTEGER PRIMARY KEY", "name TEXT", "author_id INTEGER");
    private static final DbTable ARTICLE_VIDEO = new DbTable("article_video", "id INTEGER PRIMARY KEY", "article_id INTEGER", "url TEXT", "duration INTEGER");
    private static final DbTable ARTICLE_AUDIO = new DbTable("article_audio", "id INTEGER PRIMARY KEY", "article_id INTEGER", "url TEXT", "duration INTEGER");
    /**
     * article_id is the primary key, so there is at most one read row per article: a second plain
     * insert for article 7 conflicts with the first instead of adding a row.
     */
    private static final DbTable ARTICLE_READ = new DbTable("article_read", "article_id INTEGER PRIMARY KEY", "read_time INTEGER");
    private static final DbTable ARTICLE_AUTHOR = new DbTable("article_author", "id INTEGER PRIMARY KEY", "name TEXT", "avatar TEXT");
    /**
     * Unlike article_read, rows are keyed by their own id, so article 7 viewed three times can
     * leave three rows here.
     */
    private static final DbTable ARTICLE_HISTORY = new DbTable("article_history", "id INTEGER PRIMARY KEY", "article_id INTEGER", "view_time INTEGER");
    private static final DbTable ARTICLE_SHARE = new DbTable("article_share", "id INTEGER PRIMARY KEY", "article_id INTEGER", "target TEXT", "share_time INTEGER");
    private static final DbTable ARTICLE_FILE = new DbTable("article_file", "id INTEGER PRIMARY KEY", "article_id INTEGER", "file_name TEXT", "file_url TEXT");
    /**
     * Keyed by article_id like article_read, so there is one favorite row per article.
     */
    private static final DbTable ARTICLE_FAVORITE = new DbTable("article_favorite", "article_id INTEGER PRIMARY KEY", "favorite_time INTEGER");
    /**
     * Search keywords link to no article or user, only to a time.
     */
    private static final DbTable ARTICLE_SEARCH = new DbTable("article_search", "id INTEGER PRIMARY KEY", "keyword TEXT", "search_time INTEGER");
    /**
     * Keyed by id alone, so the schema itself allows several rows with the same article_id and
     * user_id.
     */
    private static final DbTable ARTICLE_LIKE = new DbTable("article_like", "id INTEGER PRIMARY KEY", "article_id INTEGER", "user_id INTEGER", "like_time INTEGER");
    private static final DbTable ARTICLE_COMMENT = new DbTable("article_comment", "id INTEGER PRIMARY KEY", "article_id INTEGER", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable ARTICLE_RECOMMEND = new DbTable("article_recommend", "id INTEGER PRIMARY KEY", "article_id INTEGER", "position INTEGER");
    /**
     * topic_id is the key, so there is one row per followed topic. The schema does not bind it to
     * article_topic.id.
     */
    private static final DbTable TOPIC_FOLLOW = new DbTable("topic_follow", "topic_id INTEGER PRIMARY KEY", "follow_time INTEGER");
    private static final DbTable ARTICLE_TOPIC = new DbTable("article_topic", "id INTEGER PRIMARY KEY", "name TEXT", "description TEXT");
    private static final DbTable ARTICLE_REWARD = new DbTable("article_reward", "id INTEGER PRIMARY KEY", "article_id INTEGER", "user_id INTEGER", "amount INTEGER", "reward_time INTEGER");
    /**
     * A reply hangs off a comment through comment_id and reaches its article only through
     * article_comment.article_id.
     */
    private static final DbTable ARTICLE_REPLY = new DbTable("article_reply", "id INTEGER PRIMARY KEY", "comment_id INTEGER", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable ARTICLE_REPORT = new DbTable("article_report", "id INTEGER PRIMARY KEY", "article_id INTEGER", "reason TEXT", "report_time INTEGER");
    private static final DbTable COLUMN_SUBSCRIBE = new DbTable("column_subscribe", "column_id INTEGER PRIMARY KEY", "subscribe_time INTEGER");
    /**
     * One cached content row per article, since article_id is the key.
     */
    private static final DbTable ARTICLE_CACHE = new DbTable("article_cache", "article_id INTEGER PRIMARY KEY", "content TEXT", "cache_time INTEGER");
    /**
     * A notification about an article, with a type code and an is_read flag, both stored as plain
     * INTEGER; the schema gives neither a fixed set of values.
     */
    private static final DbTable ARTICLE_NOTIFY = new DbTable("article_notify", "id INTEGER PRIMARY KEY", "article_id INTEGER", "type INTEGER", "content TEXT", "notify_time INTEGER", "is_read INTEGER");

    /**
     * The private constructor keeps the class a holder of static tables only.
     */
    private ArticleDataManager() {
    }

    /**
     * Each accessor returns the same static instance on every call, so all callers share one
     * DbTable per table.
     */
    public static DbTable articleTable() { return ARTICLE; }
    public static DbTable articleDraftTable() { return ARTICLE_DRAFT; }
    public static DbTable articleTagTable() { return ARTICLE_TAG; }
    public static DbTable articleImageTable() { return ARTICLE_IMAGE; }
    public static DbTable articleCategoryTable() { return ARTICLE_CATEGORY; }
    public static DbTable articleColumnTable() { return ARTICLE_COLUMN; }
    public static DbTable articleVideoTable() { return ARTICLE_VIDEO; }
    public static DbTable articleAudioTable() { return ARTICLE_AUDIO; }
    public static DbTable articleReadTable() { return ARTICLE_READ; }
    public static DbTable articleAuthorTable() { return ARTICLE_AUTHOR; }
    public static DbTable articleHistoryTable() { return ARTICLE_HISTORY; }
    public static DbTable articleShareTable() { return ARTICLE_SHARE; }
    public static DbTable articleFileTable() { return ARTICLE_FILE; }
    public static DbTable articleFavoriteTable() { return ARTICLE_FAVORITE; }
    public static DbTable articleSearchTable() { return ARTICLE_SEARCH; }
    public static DbTable articleLikeTable() { return ARTICLE_LIKE; }
    public static DbTable articleCommentTable() { return ARTICLE_COMMENT; }
    public static DbTable articleRecommendTable() { return ARTICLE_RECOMMEND; }
    public static DbTable topicFollowTable() { return TOPIC_FOLLOW; }
    public static DbTable articleTopicTable() { return ARTICLE_TOPIC; }
    public static DbTable articleRewardTable() { return ARTICLE_REWARD; }
    public static DbTable articleReplyTable() { return ARTICLE_REPLY; }
    public static DbTable articleReportTable() { return ARTICLE_REPORT; }
    public static DbTable columnSubscribeTable() { return COLUMN_SUBSCRIBE; }
    public static DbTable articleCacheTable() { return ARTICLE_CACHE; }
    public static DbTable articleNotifyTable() { return ARTICLE_NOTIFY; }
}
