/*
 * Gives each DAO its own copy of the master's per-table config, sets that copy to the chosen
 * identity scope, and builds the five DAOs over it. registerDao maps each entity class to its DAO,
 * so the session's generic insert, load and delete calls find the right table from an entity's
 * class. Because the configs are clones, the identity caches belong to this session alone, and
 * clear empties only them.
 */
package com.zalnevia.parents.db;

import com.zalnevia.parents.db.entity.DBLeaveMessage;
import com.zalnevia.parents.db.entity.DBParent;
import com.zalnevia.parents.db.entity.DBStudent;
import com.zalnevia.parents.db.entity.DBUSet;
import com.zalnevia.parents.db.entity.DBUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBLeaveMessageDaoConfig;
    private final DaoConfig dBParentDaoConfig;
    private final DaoConfig dBStudentDaoConfig;
    private final DaoConfig dBUserDaoConfig;
    private final DaoConfig dBUSetDaoConfig;

    private final DBLeaveMessageDao dBLeaveMessageDao;
    private final DBParentDao dBParentDao;
    private final DBStudentDao dBStudentDao;
    private final DBUserDao dBUserDao;
    private final DBUSetDao dBUSetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning must come before initIdentityScope, or the scope would be set on the master's
        // shared config. The get returns null for a class the master never registered, and clone
        // then throws.
        dBLeaveMessageDaoConfig = daoConfigMap.get(DBLeaveMessageDao.class).clone();
        dBLeaveMessageDaoConfig.initIdentityScope(type);

        dBParentDaoConfig = daoConfigMap.get(DBParentDao.class).clone();
        dBParentDaoConfig.initIdentityScope(type);

        dBStudentDaoConfig = daoConfigMap.get(DBStudentDao.class).clone();
        dBStudentDaoConfig.initIdentityScope(type);

        dBUserDaoConfig = daoConfigMap.get(DBUserDao.class).clone();
        dBUserDaoConfig.initIdentityScope(type);

        dBUSetDaoConfig = daoConfigMap.get(DBUSetDao.class).clone();
        dBUSetDaoConfig.initIdentityScope(type);

        // Each DAO gets this session, which DBUser and DBParent use to reach the other DAOs when
        // their relation getters load.
        dBLeaveMessageDao = new DBLeaveMessageDao(dBLeaveMessageDaoConfig, this);
        dBParentDao = new DBParentDao(dBParentDaoConfig, this);
        dBStudentDao = new DBStudentDao(dBStudentDaoConfig, this);
        dBUserDao = new DBUserDao(dBUserDaoConfig, this);
        dBUSetDao = new DBUSetDao(dBUSetDaoConfig, this);

        // Keyed by entity class, so the generic session methods need only the object to find its
        // DAO.
        registerDao(DBLeaveMessage.class, dBLeaveMessageDao);
        registerDao(DBParent.class, dBParentDao);
        registerDao(DBStudent.class, dBStudentDao);
        registerDao(DBUser.class, dBUserDao);
        registerDao(DBUSet.class, dBUSetDao);
    }

    /**
     * Objects already handed out stay as they are; only later loads go back to the database
     * instead of the cache.
     */
    public void clear() {
        dBLeaveMessageDaoConfig.clearIdentityScope();
        dBParentDaoConfig.clearIdentityScope();
        dBStudentDaoConfig.clearIdentityScope();
        dBUserDaoConfig.clearIdentityScope();
        dBUSetDaoConfig.clearIdentityScope();
    }

    public DBLeaveMessageDao getDBLeaveMessageDao() {
        return dBLeaveMessageDao;
    }

    public DBParentDao getDBParentDao() {
        return dBParentDao;
    }

    public DBStudentDao getDBStudentDao() {
        return dBStudentDao;
    }

    public DBUserDao getDBUserDao() {
        return dBUserDao;
    }

    public DBUSetDao getDBUSetDao() {
        return dBUSetDao;
    }

    /** The same DAO as {@link #getDBUSetDao()}, read from Kotlin as {@code dbUSetDao}. */
    public DBUSetDao getDbUSetDao() {
        return dBUSetDao;
    }

}
