package com.dravivan.sdklib.impl.classes.db;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.database.DbTable;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The class module's rows in the logged-in user's database: one table, class_data, where each
 * row is one object of a kind (class, member, notice, ...) kept as JSON, with its id, class id,
 * time and one free index column. The table is made on first use of each opened database.
 * Without a logged-in user (no database) reads give nothing and writes are dropped.
 */
final class ClassStore {
    static final DbTable TABLE = new DbTable("class_data", "kind TEXT NOT NULL", "id TEXT NOT NULL",
            "class_id INTEGER", "ts INTEGER", "ext TEXT", "json TEXT", "PRIMARY KEY (kind, id)");

    /** One stored row. */
    static final class Row {
        final String id;
        final int classId;
        final long ts;
        final String ext;
        final String json;

        Row(String id, int classId, long ts, String ext, String json) {
            this.id = id;
            this.classId = classId;
            this.ts = ts;
            this.ext = ext;
            this.json = json;
        }
    }

    private static SQLiteDatabase prepared;

    private ClassStore() {
    }

    /** The user database with class_data made, or null when no user is logged in. */
    static synchronized SQLiteDatabase db() {
        SQLiteDatabase db;
        try {
            db = DatabaseManager.getInstance().getDatabase();
        } catch (RuntimeException e) {
            YLog.e(e);
            return null;
        }
        if (db != null && db != prepared) {
            TABLE.createTable(db);
            db.execSQL("CREATE INDEX IF NOT EXISTS class_data_class ON class_data (kind, class_id, ts)");
            prepared = db;
        }
        return db;
    }

    static synchronized void put(String kind, String id, int classId, long ts, String ext, String json) {
        SQLiteDatabase db = db();
        if (db == null || id == null) {
            return;
        }
        db.execSQL("INSERT OR REPLACE INTO class_data (kind, id, class_id, ts, ext, json) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{kind, id, classId, ts, ext, json});
    }

    /** Runs the writes in one transaction. */
    static synchronized void inTransaction(Runnable writes) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            writes.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static synchronized Row get(String kind, String id) {
        List<Row> rows = select("kind = ? AND id = ?", new String[]{kind, id}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows of the kind matching where (may be null), in order (may be null), at most limit (0: all). */
    static synchronized List<Row> select(String where, String[] args, String order, int limit) {
        List<Row> out = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return out;
        }
        StringBuilder sql = new StringBuilder("SELECT id, class_id, ts, ext, json FROM class_data");
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor c = db.rawQuery(sql.toString(), args);
        try {
            while (c != null && c.moveToNext()) {
                out.add(new Row(c.getString(0), c.getInt(1), c.getLong(2), c.getString(3), c.getString(4)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return out;
    }

    static synchronized void delete(String where, Object[] args) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.execSQL("DELETE FROM class_data WHERE " + where, args);
    }
}
