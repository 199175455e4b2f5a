/*
 * Manages two WCDB databases: a shared login record database, login_record.db, and one database
 * per user, named after the login ID as "<iid>.db". init must run first, since it stores the
 * application context that every file helper needs and opens the record database. getDatabase then
 * opens the user database lazily for the login ID cached here or read from LoginSession. It
 * creates or upgrades every module's tables in one transaction and stamps CURRENT_VERSION. Each
 * public instance method is synchronized on the singleton, and releaseDatabase clears the ready
 * flag and the cached ID so the next getDatabase reopens.
 */
package com.dravivan.sdklib.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Printer;

import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.module.chat.db.ChatTables;
import com.dravivan.sdklib.module.contact.db.ContactTables;
import com.dravivan.sdklib.module.group.db.GroupTables;
import com.dravivan.sdklib.module.classroom.db.ClassDataManager;
import com.dravivan.sdklib.module.notice.db.NoticeTables;
import com.dravivan.sdklib.module.session.db.SessionTables;
import com.dravivan.sdklib.module.article.db.ArticleDataManager;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteTrace;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.dravivan.sdklib.core.status.StatusTables;
import com.dravivan.sdklib.module.setting.db.SettingTables;
import com.dravivan.sdklib.module.moment.db.MomentTables;
import com.dravivan.sdklib.group.member.CallTables;

/**
 * database manager
 *
 * 用来管理底层数据库的访问。
 *
 * 请注意：该类中的任何方法，都不能被其他线程持有太长时间，否则要么数据更新不完整，要么会阻塞其他线程
 */

public class DatabaseManager {

    // 数据库版本
    private static final int CURRENT_VERSION = 58;

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the context it
     * needs arrives later through init.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseManager instance = new DatabaseManager();
    /**
     * Application context stored by init; the file helpers and the non-debug open paths call
     * methods on it, so using them before init throws NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Volatile so an unsynchronized read sees the latest handle, though every method here that
     * assigns it is synchronized.
     */
    private volatile SQLiteDatabase userDatabase;// 登陆后用户的数据库
    private volatile SQLiteDatabase recordDatabase;// 登陆记录的数据库
    /**
     * Becomes true only after the schema transaction in openUserDatabase has committed; while it
     * is true, openUserDatabase returns at once, even for a different iid, until releaseDatabase
     * resets it.
     */
    private volatile boolean userDatabaseReady = false;// database是否初始化完成
    /**
     * Cached login ID; a value of 0 or less means unknown, and getLoginId then reloads it from
     * LoginSession.
     */
    private int loginId;
    private final String recordDatabaseName = "login_record.db";

    private DatabaseManager() {

    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Builds the path <external files dir>/<iid>/<dbName>, creating an empty file if none exists;
     * for example, iid 42 and "42.db" gives .../42/42.db. Returns null for an empty name or when
     * createNewFile throws, and openUserDatabase turns that null into a RuntimeException.
     */
    private static File createUserFile(int iid, String dbName) {
        File re = null;
        if (!TextUtils.isEmpty(dbName)) {
            re = new File(appContext.getExternalFilesDir(null), iid
                    + File.separator + dbName);
            if (!re.exists()) {
                try {
                    re.createNewFile();
                } catch (IOException e) {
                    YLog.e(e);
                    re = null;
                }
            }
        }
        return re;
    }

    /**
     * Same as createUserFile, but places the file directly in the external files directory with no
     * per-user folder.
     */
    private static File createFile(String dbName) {
        File re = null;
        if (!TextUtils.isEmpty(dbName)) {
            re = new File(appContext.getExternalFilesDir(null), dbName);
            if (!re.exists()) {
                try {
                    re.createNewFile();
                } catch (IOException e) {
                    YLog.e(e);
                    re = null;
                }
            }
        }
        return re;
    }

    /**
     * Keeps the application context and opens the login record database.
     * Must be called before {@link #getDatabase()} is used.
     *
     * @param context any context of the application
     */
    public static void init(Context context) {
        // Only the application context is kept, so the static field never holds on to the activity
        // or service that called init.
        appContext = context.getApplicationContext();
        getInstance().openRecordDatabase();
    }

    /**
     * Counts sqlite_master rows of type 'table' with the given name, which is bound as a
     * parameter; a null name returns false without running a query. The cursor is closed in
     * finally even if reading it throws.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        StringBuilder sql = new StringBuilder("select count(*) from ");
        sql.append("sqlite_master ");
        sql.append("  where type ='table' and name =?");
        Cursor c = null;
        boolean result = false;
        try {
            c = db.rawQuery(sql.toString(), new String[]{tableName});
            if (c != null && c.moveToFirst()) {
                if (c.getInt(0) > 0) {
                    result = true;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Runs "select * from" the table and looks the column up in the cursor's column names, without
     * reading any rows, so it also works on an empty table. The table name goes into the SQL text
     * as is, because SQLite cannot bind identifiers, and a missing table makes rawQuery throw
     * rather than return false.
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName,
                                       String columnName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(tableName);
        Cursor c = null;
        boolean result = false;
        try {
            c = db.rawQuery(sql.toString(), null);
            if (c != null) {
                if (-1 != c.getColumnIndex(columnName)) {
                    result = true;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Only builds the per-user path; unlike createUserFile, it never creates the file. It returns
     * null for an empty name.
     */
    private static File getUserFile(int iid, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return new File(appContext.getExternalFilesDir(null), iid + File.separator + fileName);
        }

        return null;
    }

    /**
     * Path in the external files directory for fileName, with no creation step; it returns null
     * for an empty name.
     */
    private static File getFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return new File(appContext.getExternalFilesDir(null), fileName);
        }

        return null;
    }

    /**
     * A zero-length file counts as absent here, so openUserDatabase goes through createUserFile,
     * which returns the existing empty file without recreating it.
     */
    private boolean hasNonEmptyUserFile(int iid, String fileName) {
        File file = getUserFile(iid, fileName);
        return file != null && file.exists() && file.length() > 0;
    }

    private void enableForeignKeys() {
        if (!userDatabase.isReadOnly()) {
            userDatabase.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Updates the cache and persists the ID through LoginSession, but does not reopen anything; a
     * user database already open for another ID stays in use until releaseDatabase runs.
     */
    public synchronized void setLoginId(int iid) {
        YLog.d("setLoingId:" + iid);
        loginId = iid;
        LoginSession.saveLoginId(iid);
    }

    /**
     * Falls back to the stored ID only when the cache is 0 or negative, so after the first
     * successful read, later calls skip LoginSession until releaseDatabase zeroes the cache.
     */
    public synchronized  int getLoginId() {
        if (loginId <= 0) {
            loginId = LoginSession.readLoginId();
        }

        YLog.d("getLoingId:" + loginId);
        return loginId;
    }

    /**
     * Opens "<iid>.db", turns on foreign keys, brings every table to the current schema and marks
     * the database ready. It does nothing if a user database is already ready, whatever iid is
     * passed.
     */
    public synchronized void openUserDatabase(int iid) {

        if (userDatabaseReady) {// 已经登录过
            return;
        }

        YLog.d("iid:" + iid);
        // A handle can be left here when an earlier call opened the file but threw before it was
        // marked ready; it is closed so the new open does not leak it.
        if (userDatabase != null) {
            userDatabase.close();
            userDatabase = null;
        }
        YFileHelper.createDirsInCache("" + iid);
        // For example, iid 42 gives the file name "42.db".
        String fileName = String.valueOf(iid) + ".db";
        // Debug builds keep the file under the external files directory in a folder named after
        // the iid. Other builds use the app's private database directory from getDatabasePath,
        // which openOrCreateDatabase creates on demand.
        if (YueyunConfigs.IS_DEBUG) {
            File file;
            if (!hasNonEmptyUserFile(iid, fileName)) {
                file = createUserFile(iid, fileName);
            } else {
                file = getUserFile(iid, fileName);
            }

            // Reached when createUserFile failed or the name was empty; the open is aborted before
            // any handle is assigned.
            if (file == null) {
                throw new RuntimeException("db file is not found");
            }

            userDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
            enableForeignKeys();
        } else {
            userDatabase = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath(fileName), null);
            enableForeignKeys();
        }

        if (YueyunConfigs.IS_DEBUG) {
            // Of the three callbacks, only onConnectionPoolBusy does anything: it logs the
            // statements it receives, the cancellation stack trace and a verbose dump of the
            // database, all under the tag "ykb".
            userDatabase.setTraceCallback(new SQLiteTrace() {

                @Override
                public void onSQLExecuted(SQLiteDatabase database, String traceStatements,
                                          int numStatements, long timeElapsedMs) {

                }

                @Override
                public void onDatabaseCorrupted(SQLiteDatabase database) {

                }

                @Override
                public void onConnectionPoolBusy(SQLiteDatabase db, String connectionInfo,
                                                 List<String> s, String cancellationStackTrace) {
                    for (String traceStatement : s) {
                        YLog.d("ykb", traceStatement);
                    }
                    YLog.d("ykb", cancellationStackTrace);
                    // Passing true asks for the verbose dump, and each line it prints goes to the
                    // debug log.
                    db.dump(new Printer() {
                        @Override
                        public void println(String s) {
                            YLog.d("ykb", s);
                        }
                    }, true);
                }
            });

        }

        // All create or upgrade steps and setVersion share one transaction. If any step throws,
        // endTransaction in finally runs without setTransactionSuccessful, so everything is rolled
        // back, the old version stays, the exception propagates, and userDatabaseReady stays false
        // so the next getDatabase tries again.
        try {
            userDatabase.beginTransaction();// 开启事务
            // Version 0 means a new file and version 58 or above means it is already current; both
            // take the create branch. Only versions 1 to 57 take the upgrade branch. For example,
            // 57 upgrades, while 60 takes the create branch and is then set back down to 58.
            if (userDatabase.getVersion() == 0
                    || CURRENT_VERSION <= userDatabase.getVersion()) {
                YLog.d("create tables if not exist, db version" + userDatabase.getVersion() + " CURRENT_VERSION:" + CURRENT_VERSION);
                // still can use create Table if not exists;
                MomentTables.momentTable().createTable(userDatabase);
                CallTables.callRecordTable().createTable(userDatabase);
                CallTables.callMemberTable().createTable(userDatabase);
                MomentTables.momentFileTable().createTable(userDatabase);
                SessionTables.sessionMemberTable().createTable(userDatabase);
                SessionTables.sessionMessageTable().createTable(userDatabase);
                SessionTables.sessionDraftTable().createTable(userDatabase);
                GroupTables.groupInviteTable().createTable(userDatabase);
                GroupTables.groupNoticeTable().createTable(userDatabase);
                GroupTables.groupFileTable().createTable(userDatabase);
                GroupTables.groupTable().createTable(userDatabase);
                GroupTables.groupMemberTable().createTable(userDatabase);
                GroupTables.groupMessageTable().createTable(userDatabase);
                ClassDataManager.classTable().createTable(userDatabase);
                ClassDataManager.classAlbumTable().createTable(userDatabase);
                ClassDataManager.albumPhotoTable().createTable(userDatabase);
                ClassDataManager.classCourseTable().createTable(userDatabase);
                ClassDataManager.courseLessonTable().createTable(userDatabase);
                ClassDataManager.classScheduleTable().createTable(userDatabase);
                ClassDataManager.classFileTable().createTable(userDatabase);
                ClassDataManager.classAttendanceTable().createTable(userDatabase);
                ClassDataManager.classInviteTable().createTable(userDatabase);
                ClassDataManager.classLeaveTable().createTable(userDatabase);
                ClassDataManager.homeworkCommentTable().createTable(userDatabase);
                ClassDataManager.classMemberTable().createTable(userDatabase);
                ClassDataManager.classTeacherTable().createTable(userDatabase);
                ClassDataManager.classStudentTable().createTable(userDatabase);
                ClassDataManager.classNoticeTable().createTable(userDatabase);
                ClassDataManager.classParentTable().createTable(userDatabase);
                ClassDataManager.classSubjectTable().createTable(userDatabase);
                ClassDataManager.classGradeTable().createTable(userDatabase);
                ClassDataManager.classSchoolTable().createTable(userDatabase);
                ClassDataManager.classVoteTable().createTable(userDatabase);
                ClassDataManager.voteOptionTable().createTable(userDatabase);
                ClassDataManager.examScoreTable().createTable(userDatabase);
                ClassDataManager.classApplyTable().createTable(userDatabase);
                ClassDataManager.homeworkSubmitTable().createTable(userDatabase);
                ClassDataManager.classHomeworkTable().createTable(userDatabase);
                ClassDataManager.classEvaluationTable().createTable(userDatabase);
                ClassDataManager.classActivityTable().createTable(userDatabase);
                ClassDataManager.classExamTable().createTable(userDatabase);
                ArticleDataManager.articleDraftTable().createTable(userDatabase);
                ArticleDataManager.articleTagTable().createTable(userDatabase);
                ArticleDataManager.articleImageTable().createTable(userDatabase);
                ArticleDataManager.articleCategoryTable().createTable(userDatabase);
                ArticleDataManager.articleColumnTable().createTable(userDatabase);
                ArticleDataManager.articleVideoTable().createTable(userDatabase);
                ArticleDataManager.articleAudioTable().createTable(userDatabase);
                ArticleDataManager.articleReadTable().createTable(userDatabase);
                ArticleDataManager.articleAuthorTable().createTable(userDatabase);
                ArticleDataManager.articleHistoryTable().createTable(userDatabase);
                ArticleDataManager.articleShareTable().createTable(userDatabase);
                ArticleDataManager.articleFileTable().createTable(userDatabase);
                ArticleDataManager.articleFavoriteTable().createTable(userDatabase);
                ArticleDataManager.articleSearchTable().createTable(userDatabase);
                ArticleDataManager.articleLikeTable().createTable(userDatabase);
                ArticleDataManager.articleCommentTable().createTable(userDatabase);
                ArticleDataManager.articleRecommendTable().createTable(userDatabase);
                ArticleDataManager.topicFollowTable().createTable(userDatabase);
                ArticleDataManager.articleTopicTable().createTable(userDatabase);
                ArticleDataManager.articleTable().createTable(userDatabase);
                ArticleDataManager.articleRewardTable().createTable(userDatabase);
                ArticleDataManager.articleReplyTable().createTable(userDatabase);
                ArticleDataManager.articleReportTable().createTable(userDatabase);
                ArticleDataManager.columnSubscribeTable().createTable(userDatabase);
                ChatTables.chatMessageTable().createTable(userDatabase);
                ChatTables.chatFileTable().createTable(userDatabase);
                ChatTables.chatDraftTable().createTable(userDatabase);
                ArticleDataManager.articleCacheTable().createTable(userDatabase);
                NoticeTables.noticeCategoryTable().createTable(userDatabase);
                NoticeTables.noticeFileTable().createTable(userDatabase);
                NoticeTables.noticeReadTable().createTable(userDatabase);
                NoticeTables.noticeReplyTable().createTable(userDatabase);
                NoticeTables.noticeTable().createTable(userDatabase);
                NoticeTables.noticeReceiverTable().createTable(userDatabase);
                NoticeTables.noticeDraftTable().createTable(userDatabase);
                ArticleDataManager.articleNotifyTable().createTable(userDatabase);
                MomentTables.momentCommentTable().createTable(userDatabase);
                SessionTables.sessionTable().createTable(userDatabase);
                ContactTables.loginUserTable().createTable(userDatabase);
                ContactTables.contactTable().createTable(userDatabase);
                StatusTables.statusTable().createTable(userDatabase);
                MomentTables.momentLikeTable().createTable(userDatabase);
                GroupTables.groupSettingTable().createTable(userDatabase);
                SettingTables.settingTable().createTable(userDatabase);
                NoticeTables.noticeCommentTable().createTable(userDatabase);
                NoticeTables.noticeLikeTable().createTable(userDatabase);
            } else {
                YLog.d("upgrade tables, db version:" + userDatabase.getVersion() + " CURRENT_VERSION:" + CURRENT_VERSION);
                // upgrade db if exist tables;
                ContactTables.loginUserTable().upgradeTable(userDatabase);
                ContactTables.contactTable().upgradeTable(userDatabase);
                SessionTables.sessionTable().upgradeTable(userDatabase);
                MomentTables.momentTable().upgradeTable(userDatabase);
                CallTables.callRecordTable().upgradeTable(userDatabase);
                CallTables.callMemberTable().upgradeTable(userDatabase);
                MomentTables.momentFileTable().upgradeTable(userDatabase);
                SessionTables.sessionMemberTable().upgradeTable(userDatabase);
                SessionTables.sessionMessageTable().upgradeTable(userDatabase);
                SessionTables.sessionDraftTable().upgradeTable(userDatabase);
                GroupTables.groupInviteTable().upgradeTable(userDatabase);
                GroupTables.groupFileTable().upgradeTable(userDatabase);
                GroupTables.groupNoticeTable().upgradeTable(userDatabase);
                GroupTables.groupTable().upgradeTable(userDatabase);
                GroupTables.groupMemberTable().upgradeTable(userDatabase);
                GroupTables.groupMessageTable().upgradeTable(userDatabase);
                ClassDataManager.classTable().upgradeTable(userDatabase);
                ClassDataManager.classAlbumTable().upgradeTable(userDatabase);
                ClassDataManager.albumPhotoTable().upgradeTable(userDatabase);
                ClassDataManager.classCourseTable().upgradeTable(userDatabase);
                ClassDataManager.courseLessonTable().upgradeTable(userDatabase);
                ClassDataManager.classScheduleTable().upgradeTable(userDatabase);
                ClassDataManager.classFileTable().upgradeTable(userDatabase);
                ClassDataManager.classAttendanceTable().upgradeTable(userDatabase);
                ClassDataManager.classLeaveTable().upgradeTable(userDatabase);
                ClassDataManager.classInviteTable().upgradeTable(userDatabase);
                ClassDataManager.homeworkCommentTable().upgradeTable(userDatabase);
                ClassDataManager.classMemberTable().upgradeTable(userDatabase);
                ClassDataManager.classTeacherTable().upgradeTable(userDatabase);
                ClassDataManager.classStudentTable().upgradeTable(userDatabase);
                ClassDataManager.classNoticeTable().upgradeTable(userDatabase);
                ClassDataManager.classParentTable().upgradeTable(userDatabase);
                ClassDataManager.classSubjectTable().upgradeTable(userDatabase);
                ClassDataManager.classGradeTable().upgradeTable(userDatabase);
                ClassDataManager.classSchoolTable().upgradeTable(userDatabase);
                ClassDataManager.classVoteTable().upgradeTable(userDatabase);
                ClassDataManager.voteOptionTable().upgradeTable(userDatabase);
                ClassDataManager.examScoreTable().upgradeTable(userDatabase);
                ClassDataManager.classApplyTable().upgradeTable(userDatabase);
                ClassDataManager.homeworkSubmitTable().upgradeTable(userDatabase);
                ClassDataManager.classHomeworkTable().upgradeTable(userDatabase);
                ClassDataManager.classEvaluationTable().upgradeTable(userDatabase);
                ClassDataManager.classActivityTable().upgradeTable(userDatabase);
                ClassDataManager.classExamTable().upgradeTable(userDatabase);
                ArticleDataManager.articleDraftTable().upgradeTable(userDatabase);
                ArticleDataManager.articleTagTable().upgradeTable(userDatabase);
                ArticleDataManager.articleCategoryTable().upgradeTable(userDatabase);
                ArticleDataManager.articleColumnTable().upgradeTable(userDatabase);
                ArticleDataManager.articleImageTable().upgradeTable(userDatabase);
                ArticleDataManager.articleVideoTable().upgradeTable(userDatabase);
                ArticleDataManager.articleAudioTable().upgradeTable(userDatabase);
                ArticleDataManager.articleReadTable().upgradeTable(userDatabase);
                ArticleDataManager.articleAuthorTable().upgradeTable(userDatabase);
                ArticleDataManager.articleHistoryTable().upgradeTable(userDatabase);
                ArticleDataManager.articleFavoriteTable().upgradeTable(userDatabase);
                ArticleDataManager.articleShareTable().upgradeTable(userDatabase);
                ArticleDataManager.articleFileTable().upgradeTable(userDatabase);
                ArticleDataManager.articleSearchTable().upgradeTable(userDatabase);
                ArticleDataManager.articleLikeTable().upgradeTable(userDatabase);
                ArticleDataManager.articleCommentTable().upgradeTable(userDatabase);
                ArticleDataManager.articleRecommendTable().upgradeTable(userDatabase);
                ArticleDataManager.topicFollowTable().upgradeTable(userDatabase);
                ArticleDataManager.articleTopicTable().upgradeTable(userDatabase);
                ArticleDataManager.articleTable().upgradeTable(userDatabase);
                ArticleDataManager.articleRewardTable().upgradeTable(userDatabase);
                ArticleDataManager.articleReplyTable().upgradeTable(userDatabase);
                ArticleDataManager.articleReportTable().upgradeTable(userDatabase);
                ArticleDataManager.columnSubscribeTable().upgradeTable(userDatabase);
                ChatTables.chatMessageTable().upgradeTable(userDatabase);
                ChatTables.chatFileTable().upgradeTable(userDatabase);
                ChatTables.chatDraftTable().upgradeTable(userDatabase);
                ArticleDataManager.articleCacheTable().upgradeTable(userDatabase);
                NoticeTables.noticeCategoryTable().upgradeTable(userDatabase);
                NoticeTables.noticeFileTable().upgradeTable(userDatabase);
                NoticeTables.noticeReadTable().upgradeTable(userDatabase);
                NoticeTables.noticeReplyTable().upgradeTable(userDatabase);
                NoticeTables.noticeTable().upgradeTable(userDatabase);
                NoticeTables.noticeReceiverTable().upgradeTable(userDatabase);
                NoticeTables.noticeDraftTable().upgradeTable(userDatabase);
                ArticleDataManager.articleNotifyTable().upgradeTable(userDatabase);
                MomentTables.momentCommentTable().upgradeTable(userDatabase);
                StatusTables.statusTable().upgradeTable(userDatabase);
                MomentTables.momentLikeTable().upgradeTable(userDatabase);
                GroupTables.groupSettingTable().upgradeTable(userDatabase);
                SettingTables.settingTable().upgradeTable(userDatabase);
                NoticeTables.noticeCommentTable().upgradeTable(userDatabase);
                NoticeTables.noticeLikeTable().upgradeTable(userDatabase);
            }
            // Stamped inside the transaction, so the new version is stored only if every table
            // step above returned normally.
            userDatabase.setVersion(CURRENT_VERSION);
            userDatabase.setTransactionSuccessful();// 事务提交成功
        } finally {
            userDatabase.endTransaction();// 事务结束
        }

        // Set only after the commit, so a thrown exception leaves the flag false and lets
        // getDatabase retry.
        userDatabaseReady = true;
    }

    /**
     * Opens login_record.db once; later calls return at once while a handle is held. Debug and
     * release builds choose the file location the same way openUserDatabase does, and only the
     * login user table is created or upgraded here.
     */
    public synchronized void openRecordDatabase() {
        if (recordDatabase != null) {
            return;
        }
        YLog.d("initRecordDatabase");
        if (YueyunConfigs.IS_DEBUG) {
            File file;
            if (!YFileHelper.isFileExist(recordDatabaseName)) {
                file = createFile(recordDatabaseName);
            } else {
                file = getFile(recordDatabaseName);
            }

            if (file == null) {
                throw new RuntimeException("recorddb file not found");
            }

            recordDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            recordDatabase = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath(recordDatabaseName), null);
        }
        // Uses the same CURRENT_VERSION rule as the user database: version 0 or at least 58
        // creates, and 1 to 57 upgrades. There is no transaction, so the version is set only after
        // the single table step returns.
        if (recordDatabase.getVersion() == 0
                || CURRENT_VERSION <= recordDatabase.getVersion()) {
            ContactTables.loginUserTable().createTable(recordDatabase);
        } else {
            ContactTables.loginUserTable().upgradeTable(recordDatabase);
        }
        recordDatabase.setVersion(CURRENT_VERSION);
    }

    /**
     * When the user database is not ready, this first ensures the record database is open, then
     * opens the user database for a login ID above zero. Otherwise it logs the ID and returns
     * whatever handle is held, which is null before any user database has been opened, so callers
     * must handle null.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (!userDatabaseReady) {
            openRecordDatabase();
            int iid = getLoginId();
            if (iid > 0) {
                openUserDatabase(iid);
            } else {
                YLog.e("getDatabase iid is " + iid);
            }
        }

        return userDatabase;
    }

    /**
     * Reopens the record database on demand, for example after releaseRecordDatabase.
     */
    public synchronized SQLiteDatabase getRecordDatabase() {
        if (recordDatabase == null) {
            openRecordDatabase();
        }

        return recordDatabase;
    }

    /**
     * Closes the user database and resets the cached login ID and the ready flag, so the next
     * getDatabase reads the ID from LoginSession again and reopens. When no user database is open,
     * nothing is reset, including loginId. The ID stored in LoginSession is left as it is.
     */
    public synchronized void releaseDatabase() {
        YLog.d("releaseDatabase");
        if (userDatabase != null) {
            userDatabase.close();
            loginId = 0;
            userDatabase = null;
            userDatabaseReady = false;
        }
    }

    /**
     * Closes only the record database; an open user database stays usable, and the next
     * getRecordDatabase or getDatabase reopens login_record.db.
     */
    public synchronized void releaseRecordDatabase() {
        YLog.d("releaseRecordDatabase");
        if (recordDatabase != null) {
            recordDatabase.close();
            recordDatabase = null;
        }
    }
}
