package com.dravivan.sdklib.database;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One table of the SDK's databases: a name and its column definitions, each written as in
 * CREATE TABLE ("name TYPE [constraints]", the column name first). The table factories
 * (ContactTables, GroupTables, ...) return these, and DatabaseManager calls createTable or
 * upgradeTable on each when a database is opened.
 */
public final class DbTable {

    private final String name;
    private final List<String> columns;

    public DbTable(String name, String... columns) {
        if (name == null || name.isEmpty() || columns == null || columns.length == 0) {
            throw new IllegalArgumentException("a table needs a name and at least one column");
        }
        this.name = name;
        this.columns = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(columns)));
    }

    public String getName() {
        return name;
    }

    /** The column definitions, in table order. */
    public List<String> getColumns() {
        return columns;
    }

    /** CREATE TABLE IF NOT EXISTS, so calling it on an existing table changes nothing. */
    public void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i));
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * Creates the table when it is missing, otherwise adds each column it lacks, at the end and in
     * definition order. SQLite cannot add a PRIMARY KEY or UNIQUE column to an existing table, so
     * such a column is added with its name and type only. Existing columns are never changed or
     * dropped.
     */
    public void upgradeTable(SQLiteDatabase db) {
        if (!DatabaseManager.tableExists(db, name)) {
            createTable(db);
            return;
        }
        for (String column : columns) {
            if (!DatabaseManager.columnExists(db, name, columnName(column))) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + addableDefinition(column));
            }
        }
    }

    private static String columnName(String definition) {
        return definition.trim().split("\\s+", 2)[0];
    }

    private static String addableDefinition(String definition) {
        String upper = definition.toUpperCase(Locale.ROOT);
        if (upper.contains("PRIMARY KEY") || upper.contains("UNIQUE")) {
            String[] parts = definition.trim().split("\\s+");
            return parts.length > 1 ? parts[0] + " " + parts[1] : parts[0];
        }
        return definition.trim();
    }

    @Override
    public String toString() {
        return "DbTable(" + name + ")";
    }
}
