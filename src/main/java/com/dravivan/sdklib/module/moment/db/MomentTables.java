package com.dravivan.sdklib.module.moment.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: moments (posts), their files, comments and likes. DatabaseManager
 * creates or upgrades each one when the database is opened.
 */
public final class MomentTables {

    private static final DbTable MOMENT = new DbTable("moment", "id INTEGER PRIMARY KEY", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable MOMENT_FILE = new DbTable("moment_file", "id INTEGER PRIMARY KEY", "moment_id INTEGER", "file_url TEXT", "file_type INTEGER");
    private static final DbTable MOMENT_COMMENT = new DbTable("moment_comment", "id INTEGER PRIMARY KEY", "moment_id INTEGER", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable MOMENT_LIKE = new DbTable("moment_like", "id INTEGER PRIMARY KEY", "moment_id INTEGER", "user_id INTEGER", "create_time INTEGER");

    private MomentTables() {
    }

    public static DbTable momentTable() { return MOMENT; }
    public static DbTable momentFileTable() { return MOMENT_FILE; }
    public static DbTable momentCommentTable() { return MOMENT_COMMENT; }
    public static DbTable momentLikeTable() { return MOMENT_LIKE; }
}
