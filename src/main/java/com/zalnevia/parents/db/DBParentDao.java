/*
 * Maps DBParent objects to the DBPARENT table, whose only column is the autoincrement _id key.
 * Rows are written by bindValues and read by readEntity. attachEntity hands each entity the
 * DaoSession, so it can reach other DAOs, such as DBUserDao's students query keyed by owner parent
 * id.
 */
package com.zalnevia.parents.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.parents.db.entity.DBParent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBPARENT".
 */
public class DBParentDao extends AbstractDao<DBParent, Long> {

    public static final String TABLENAME = "DBPARENT";

    /**
     * Properties of entity DBParent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public DBParentDao(DaoConfig config) {
        super(config);
    }

    public DBParentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBPARENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBPARENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBParent entity) {
        // With a null id nothing is bound, so the insert leaves _id to AUTOINCREMENT.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /**
     * Keep this in step with the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBParent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void attachEntity(DBParent entity) {
        // The base call runs first, and then the session is handed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBParent readEntity(Cursor cursor, int offset) {
        // Only position offset+0 is read, and a NULL there gives a DBParent with a null id.
        DBParent entity = new DBParent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBParent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBParent entity, long rowId) {
        // rowId is the key SQLite assigned, and copying it into the entity lets it be updated or
        // deleted by key later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBParent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBParent entity) {
        // A null id marks an entity that has not been inserted. Unlike in getKey, the entity
        // itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
