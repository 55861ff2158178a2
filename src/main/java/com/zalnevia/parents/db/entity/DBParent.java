package com.zalnevia.parents.db.entity;

import com.zalnevia.parents.db.DBUserDao;
import com.zalnevia.parents.db.DaoSession;

import java.util.List;

/**
 * The parent part of a stored user. Its students are the DBUser rows whose ownerParentId is this
 * row's id.
 */
public class DBParent {

    public Long id;

    private List<DBUser> students;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public DBParent(Long id) {
        this.id = id;
    }

    public DBParent() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The list set or loaded before; otherwise an attached entity loads its students once, and a
     * detached one returns null.
     */
    public List<DBUser> getStudents() {
        if (students == null && daoSession != null) {
            DBUserDao targetDao = daoSession.getDBUserDao();
            List<DBUser> studentsNew = targetDao._queryDBParent_Students(id);
            synchronized (this) {
                if (students == null) {
                    students = studentsNew;
                }
            }
        }
        return students;
    }

    public void setStudents(List<DBUser> students) {
        this.students = students;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudents() {
        students = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
