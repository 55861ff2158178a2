/*
 * Maps DBLeaveMessage objects to rows of the DBLEAVE_MESSAGE table through greenDAO's AbstractDao,
 * keyed by the Long id in column _id. Writes go through bindValues, and reads go through
 * readEntity and readKey. The column order in createTable, the Properties ordinals, the bind
 * indexes and the cursor positions must stay in step. The userEntry field is stored as text, which
 * userEntryConverter turns from a User and back again. After an insert, updateKeyAfterInsert
 * copies the new row id into the entity.
 */
package com.zalnevia.parents.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.parents.db.entity.DBLeaveMessage;
import com.zalnevia.parents.db.type.UserConverter;
import com.zalnevia.parents.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBLEAVE_MESSAGE".
 */
public class DBLeaveMessageDao extends AbstractDao<DBLeaveMessage, Long> {

    public static final String TABLENAME = "DBLEAVE_MESSAGE";

    /**
     * Properties of entity DBLeaveMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches cursor position offset+0 and bind index 1, and the true flag marks
         * this as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        /**
         * The entity field is a User, but the Property type is String because the column holds the
         * converter's text.
         */
        public final static Property UserEntry = new Property(2, String.class, "userEntry", false, "USER_ENTRY");
    }

    /**
     * This one converter serves both directions, so the text written by bindValues is the same
     * text readEntity turns back into a User.
     */
    private final UserConverter userEntryConverter = new UserConverter();

    public DBLeaveMessageDao(DaoConfig config) {
        super(config);
    }

    public DBLeaveMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite rejects the statement when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBLEAVE_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"USER_ENTRY\" TEXT);"); // 2: userEntry
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBLEAVE_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBLeaveMessage entity) {
        // Clearing first means a value bound for an earlier entity on a reused statement cannot
        // land in a column whose field is now null, so a null field leaves its column NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so AUTOINCREMENT picks the row id. For example, an
            // entity with id null, content hi and user null binds only index 2.
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        User userEntry = entity.getUserEntry();
        if (userEntry != null) {
            // A null user is stored as NULL, and the converter is not called.
            stmt.bindString(3, userEntryConverter.convertToDatabaseValue(userEntry));
        }
    }

    /**
     * This makes the same bindings as the DatabaseStatement overload, but for Android's own
     * statement type, so the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBLeaveMessage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        User userEntry = entity.getUserEntry();
        if (userEntry != null) {
            stmt.bindString(3, userEntryConverter.convertToDatabaseValue(userEntry));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBLeaveMessage readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+2 in ordinal order. For example, offset 3 reads columns
        // 3, 4 and 5.
        DBLeaveMessage entity = new DBLeaveMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : userEntryConverter.convertToEntityProperty(cursor.getString(offset + 2)) // userEntry
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBLeaveMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // A NULL column becomes a null user, so the converter only ever receives non-null text.
        entity.setUserEntry(cursor.isNull(offset + 2) ? null : userEntryConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBLeaveMessage entity, long rowId) {
        // Puts the id SQLite assigned back into the entity, so hasKey is true for it after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBLeaveMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBLeaveMessage entity) {
        // The entity must not be null. A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
