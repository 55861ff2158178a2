/*
 * Maps DBStudent objects to the DBSTUDENT table, which has an autoincrement _id key, three text
 * columns and a required EXPIRE integer. bindValues writes the fields in column order, and
 * readEntity and readKey read them back from a cursor starting at a given offset.
 * updateKeyAfterInsert stores the new row id in the entity. The Properties ordinals, the CREATE
 * TABLE column order, the bind indexes (ordinal plus one) and the cursor positions must all stay
 * aligned.
 */
package com.zalnevia.parents.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.parents.db.entity.DBStudent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBSTUDENT".
 */
public class DBStudentDao extends AbstractDao<DBStudent, Long> {

    public static final String TABLENAME = "DBSTUDENT";

    /**
     * Properties of entity DBStudent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property No = new Property(1, String.class, "no", false, "NO");
        public final static Property Relationship = new Property(2, String.class, "relationship", false, "RELATIONSHIP");
        public final static Property ParentsId = new Property(3, String.class, "parentsId", false, "PARENTS_ID");
        /**
         * Because the field is a primitive long, the column is NOT NULL, and the value is always
         * bound and read without a null check.
         */
        public final static Property Expire = new Property(4, long.class, "expire", false, "EXPIRE");
    }


    public DBStudentDao(DaoConfig config) {
        super(config);
    }

    public DBStudentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without IF NOT EXISTS, the statement fails when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"DBSTUDENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NO\" TEXT," + // 1: no
                "\"RELATIONSHIP\" TEXT," + // 2: relationship
                "\"PARENTS_ID\" TEXT," + // 3: parentsId
                "\"EXPIRE\" INTEGER NOT NULL );"); // 4: expire
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBSTUDENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBStudent entity) {
        // Clearing removes earlier bindings, so skipped null fields end up NULL rather than
        // keeping the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so ordinal 0 goes to index 1.
            stmt.bindLong(1, id);
        }

        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }

        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(3, relationship);
        }

        String parentsId = entity.getParentsId();
        if (parentsId != null) {
            stmt.bindString(4, parentsId);
        }
        // Bound unconditionally, so an expire of 0 is stored as 0 and never as NULL, as the NOT
        // NULL column requires.
        stmt.bindLong(5, entity.getExpire());
    }

    /**
     * Mirrors the DatabaseStatement overload, so any column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBStudent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }

        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(3, relationship);
        }

        String parentsId = entity.getParentsId();
        if (parentsId != null) {
            stmt.bindString(4, parentsId);
        }
        stmt.bindLong(5, entity.getExpire());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBStudent readEntity(Cursor cursor, int offset) {
        // Positions follow the ordinals. With offset 0, expire is read from column 4; with offset
        // 2, it is read from column 6.
        DBStudent entity = new DBStudent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // no
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // relationship
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentsId
            cursor.getLong(offset + 4) // expire
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBStudent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRelationship(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentsId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // There is no isNull check because EXPIRE is NOT NULL, so getLong always has a stored
        // value.
        entity.setExpire(cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBStudent entity, long rowId) {
        // Copies the assigned row id into the entity. For example, an insert that got row 7 leaves
        // getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBStudent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBStudent entity) {
        // The entity must not be null, and this is true only once an id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
