/*
 * Holds one stored user: scalar columns, three to-one links to the user's own DBParent, DBStudent
 * and DBUSet rows, and ownerParentId, which places the user in a parent's students list. Each link
 * keeps a foreign key, a cached object and the key that object was resolved for. A getter reloads
 * through the attached DaoSession only when the foreign key differs from the resolved key. A
 * setter updates the object, the key and the resolved key together under the object's lock. A user
 * that has no session never queries and returns only what was set.
 */
package com.zalnevia.parents.db.entity;

import com.zalnevia.parents.db.DBParentDao;
import com.zalnevia.parents.db.DBStudentDao;
import com.zalnevia.parents.db.DBUSetDao;
import com.zalnevia.parents.db.DaoSession;

/**
 * A stored user. parentId, studentId and usetId point at the user's own DBParent, DBStudent and
 * DBUSet rows. ownerParentId points at the DBParent row whose students list holds this user.
 */
public class DBUser {

    public Long id;

    public String userId;

    public String name;

    public String portrait;

    public String type;

    public String token;

    /**
     * A primitive, so an absent value is 0, not null.
     */
    public int integral;

    public Long parentId;

    public Long studentId;

    public Long usetId;

    /**
     * The ten-argument constructor leaves this null, so such a user sits in no parent's students
     * list until it is set.
     */
    public Long ownerParentId;

    private DBParent parent;

    /**
     * The parentId the cached parent belongs to; when it no longer equals parentId, the cache is
     * stale.
     */
    private Long parent__resolvedKey;

    private DBStudent student;

    private Long student__resolvedKey;

    private DBUSet uset;

    private Long uset__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public DBUser(Long id, String userId, String name, String portrait, String type, String token,
                  int integral, Long parentId, Long studentId, Long usetId, Long ownerParentId) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.portrait = portrait;
        this.type = type;
        this.token = token;
        this.integral = integral;
        this.parentId = parentId;
        this.studentId = studentId;
        this.usetId = usetId;
        this.ownerParentId = ownerParentId;
    }

    /**
     * Same as the full constructor with ownerParentId null.
     */
    public DBUser(Long id, String userId, String name, String portrait, String type, String token,
                  int integral, Long parentId, Long studentId, Long usetId) {
        this(id, userId, name, portrait, type, token, integral, parentId, studentId, usetId, null);
    }

    public DBUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public Long getUsetId() {
        return usetId;
    }

    public void setUsetId(Long usetId) {
        this.usetId = usetId;
    }

    public Long getOwnerParentId() {
        return ownerParentId;
    }

    public void setOwnerParentId(Long ownerParentId) {
        this.ownerParentId = ownerParentId;
    }

    /**
     * The row set or loaded last; when parentId names another row and the entity is attached to a
     * session, that row is loaded first. A detached entity returns what was set (null if nothing).
     */
    public DBParent getParent() {
        Long __key = this.parentId;
        // Example: with parentId 5 and resolved key 5, the cache is returned without a query.
        // After setParentId(7) the keys differ, so row 7 is loaded and recorded as resolved. A
        // null parentId skips loading and returns whatever object was last cached.
        if (__key != null && !__key.equals(parent__resolvedKey) && daoSession != null) {
            DBParentDao targetDao = daoSession.getDBParentDao();
            // load gives null for an id with no row, and that null is cached against the key, so
            // the lookup is not repeated until the key changes.
            DBParent parentNew = targetDao.load(__key);
            // The query runs outside the lock; the lock only keeps the object and its resolved key
            // paired against the synchronized setter.
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(DBParent parent) {
        synchronized (this) {
            this.parent = parent;
            // The id comes from the given object, so a parent that was never inserted leaves
            // parentId null.
            parentId = parent == null ? null : parent.getId();
            // Marking the new key as resolved stops the next getParent from reloading and
            // replacing the object just set.
            parent__resolvedKey = parentId;
        }
    }

    public DBStudent getStudent() {
        Long __key = this.studentId;
        // Same caching as getParent, keyed on studentId and student__resolvedKey; a missing row is
        // cached as null.
        if (__key != null && !__key.equals(student__resolvedKey) && daoSession != null) {
            DBStudentDao targetDao = daoSession.getDBStudentDao();
            DBStudent studentNew = targetDao.load(__key);
            synchronized (this) {
                student = studentNew;
                student__resolvedKey = __key;
            }
        }
        return student;
    }

    public void setStudent(DBStudent student) {
        synchronized (this) {
            this.student = student;
            // A student without an id yet leaves studentId null.
            studentId = student == null ? null : student.getId();
            student__resolvedKey = studentId;
        }
    }

    public DBUSet getUset() {
        Long __key = this.usetId;
        // Same caching as getParent, keyed on usetId and uset__resolvedKey.
        if (__key != null && !__key.equals(uset__resolvedKey) && daoSession != null) {
            DBUSetDao targetDao = daoSession.getDBUSetDao();
            DBUSet usetNew = targetDao.load(__key);
            synchronized (this) {
                uset = usetNew;
                uset__resolvedKey = __key;
            }
        }
        return uset;
    }

    public void setUset(DBUSet uset) {
        synchronized (this) {
            this.uset = uset;
            // A DBUSet without an id yet leaves usetId null.
            usetId = uset == null ? null : uset.getId();
            uset__resolvedKey = usetId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Until this is set, every relation getter skips loading.
        this.daoSession = daoSession;
    }

}
