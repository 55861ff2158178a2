/*
 * Maps DBUSet objects to the DBUSET table, which has an autoincrement _id key and three nullable
 * text columns: attendance, task and message. bindValues writes an entity's fields in column order
 * for an insert or update. readEntity builds a new entity or refills an existing one from a cursor
 * starting at an offset, and updateKeyAfterInsert gives the entity its new row id. The Properties
 * ordinals, the createTable column order, the bind indexes and the cursor positions must change
 * together.
 */
package com.zalnevia.parents.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.parents.db.entity.DBUSet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBUSET".
 */
public class DBUSetDao extends AbstractDao<DBUSet, Long> {

    public static final String TABLENAME = "DBUSET";

    /**
     * Properties of entity DBUSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These Properties serve as QueryBuilder conditions; ordinal 0 is the _id primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attendance = new Property(1, String.class, "attendance", false, "ATTENDANCE");
        public final static Property Task = new Property(2, String.class, "task", false, "TASK");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
    }


    public DBUSetDao(DaoConfig config) {
        super(config);
    }

    public DBUSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ATTENDANCE\" TEXT," + // 1: attendance
                "\"TASK\" TEXT," + // 2: task
                "\"MESSAGE\" TEXT);"); // 3: message
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBUSet entity) {
        // Clearing first makes every field left unbound because it is null store NULL, rather than
        // a value from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so AUTOINCREMENT assigns one.
            stmt.bindLong(1, id);
        }

        String attendance = entity.getAttendance();
        if (attendance != null) {
            stmt.bindString(2, attendance);
        }

        String task = entity.getTask();
        if (task != null) {
            stmt.bindString(3, task);
        }

        String message = entity.getMessage();
        if (message != null) {
            // Bind indexes run from 1, one more than each ordinal, so message (ordinal 3) binds at
            // index 4.
            stmt.bindString(4, message);
        }
    }

    /**
     * Makes the same bindings for Android's own statement type, so both overloads must match.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBUSet entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String attendance = entity.getAttendance();
        if (attendance != null) {
            stmt.bindString(2, attendance);
        }

        String task = entity.getTask();
        if (task != null) {
            stmt.bindString(3, task);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBUSet readEntity(Cursor cursor, int offset) {
        // With offset 0 this reads columns 0 to 3, and a NULL in any text column gives a null
        // field.
        DBUSet entity = new DBUSet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // attendance
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // task
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // message
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBUSet entity, int offset) {
        // Overwrites every field of the existing entity from the row, including its id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttendance(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTask(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBUSet entity, long rowId) {
        // Stores the row id SQLite gave the insert, so the entity has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBUSet entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBUSet entity) {
        // The entity must not be null. A null id means it has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
