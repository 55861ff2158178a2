/*
 * Maps DBUser objects to the DBUSER table, which has an autoincrement _id key, text columns for
 * userId, name, portrait, type and token, a required integral integer and four nullable Long
 * columns. bindValues writes the eleven fields by position, readEntity reads them back from a
 * cursor offset, and updateKeyAfterInsert sets the new row id. attachEntity gives each entity the
 * DaoSession. _queryDBParent_Students returns the users whose ownerParentId equals a given parent
 * id, building its query once and reusing it on each thread.
 */
package com.zalnevia.parents.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnevia.parents.db.entity.DBUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "DBUSER".
 */
public class DBUserDao extends AbstractDao<DBUser, Long> {

    public static final String TABLENAME = "DBUSER";

    /**
     * Properties of entity DBUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 follow the createTable column order. Bind indexes are the ordinal plus
         * one, and cursor positions are offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        /**
         * Because the field is a primitive int, INTEGRAL is NOT NULL and is always bound and read
         * without a null check.
         */
        public final static Property Integral = new Property(6, int.class, "integral", false, "INTEGRAL");
        public final static Property ParentId = new Property(7, Long.class, "parentId", false, "PARENT_ID");
        public final static Property StudentId = new Property(8, Long.class, "studentId", false, "STUDENT_ID");
        public final static Property UsetId = new Property(9, Long.class, "usetId", false, "USET_ID");
        /**
         * This is the column _queryDBParent_Students filters on to find a parent's users.
         */
        public final static Property OwnerParentId = new Property(10, Long.class, "ownerParentId", false, "OWNER_PARENT_ID");
    }

    /**
     * Only the two-argument constructor sets this field, and attachEntity passes it to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryDBParent_Students and kept for every later call. Creating
     * it is guarded by the lock on this.
     */
    private Query<DBUser> dBParent_StudentsQuery;

    public DBUserDao(DaoConfig config) {
        super(config);
    }

    public DBUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without IF NOT EXISTS, the statement fails if DBUSER already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NAME\" TEXT," + // 2: name
                "\"PORTRAIT\" TEXT," + // 3: portrait
                "\"TYPE\" TEXT," + // 4: type
                "\"TOKEN\" TEXT," + // 5: token
                "\"INTEGRAL\" INTEGER NOT NULL ," + // 6: integral
                "\"PARENT_ID\" INTEGER," + // 7: parentId
                "\"STUDENT_ID\" INTEGER," + // 8: studentId
                "\"USET_ID\" INTEGER," + // 9: usetId
                "\"OWNER_PARENT_ID\" INTEGER);"); // 10: ownerParentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBUser entity) {
        // Clears old bindings, so any null field below stays NULL instead of keeping the last
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id to AUTOINCREMENT.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(4, portrait);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
        // Always bound, so an integral of 0 is stored as 0.
        stmt.bindLong(7, entity.getIntegral());

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(8, parentId);
        }

        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(9, studentId);
        }

        Long usetId = entity.getUsetId();
        if (usetId != null) {
            stmt.bindLong(10, usetId);
        }

        Long ownerParentId = entity.getOwnerParentId();
        if (ownerParentId != null) {
            // A row whose OWNER_PARENT_ID is NULL never matches the equality test in
            // _queryDBParent_Students, so it belongs to no parent's list.
            stmt.bindLong(11, ownerParentId);
        }
    }

    /**
     * Makes the same bindings as the overload above for Android's own statement type, so change
     * both together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBUser entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(4, portrait);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
        stmt.bindLong(7, entity.getIntegral());

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(8, parentId);
        }

        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(9, studentId);
        }

        Long usetId = entity.getUsetId();
        if (usetId != null) {
            stmt.bindLong(10, usetId);
        }

        Long ownerParentId = entity.getOwnerParentId();
        if (ownerParentId != null) {
            stmt.bindLong(11, ownerParentId);
        }
    }

    @Override
    protected final void attachEntity(DBUser entity) {
        // The base call runs before the session is set on the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBUser readEntity(Cursor cursor, int offset) {
        // Reads offset+0 through offset+10 in ordinal order. For example, ownerParentId comes from
        // column 10 with offset 0 and from column 15 with offset 5.
        DBUser entity = new DBUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portrait
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.getInt(offset + 6), // integral
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // parentId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // studentId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // usetId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // ownerParentId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPortrait(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // There is no null check because INTEGRAL is NOT NULL.
        entity.setIntegral(cursor.getInt(offset + 6));
        entity.setParentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setStudentId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUsetId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOwnerParentId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBUser entity, long rowId) {
        // Writes the row id from the insert back into the entity, so it now has a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBUser entity) {
        // The entity must not be null. A null id marks an unsaved user.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "students" to-many relationship of DBParent. */
    public List<DBUser> _queryDBParent_Students(Long ownerParentId) {
        // The lock stops two threads from each building the query at the same time, so only the
        // first call builds it.
        synchronized (this) {
            if (dBParent_StudentsQuery == null) {
                QueryBuilder<DBUser> queryBuilder = queryBuilder();
                // This condition gives the query one parameter, at index 0, which each call sets
                // below.
                queryBuilder.where(Properties.OwnerParentId.eq(null));
                dBParent_StudentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own instance, so setting the parameter here
        // cannot change a query another thread is running.
        Query<DBUser> query = dBParent_StudentsQuery.forCurrentThread();
        // A null ownerParentId matches no rows, because an SQL equality test against NULL is never
        // true.
        query.setParameter(0, ownerParentId);
        // Loads every matching row into a list at once, giving an empty list when no user has this
        // ownerParentId.
        return query.list();
    }

}
