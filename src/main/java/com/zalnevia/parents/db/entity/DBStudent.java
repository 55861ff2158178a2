/*
 * Holds one student row: the number, the relationship and parentsId as strings, plus an expire
 * time kept as a primitive long. DBUser reaches this row through studentId.
 */
package com.zalnevia.parents.db.entity;

/**
 * The student part of a stored user; expire is in epoch milliseconds.
 */
public class DBStudent {

    /**
     * Null until the row is inserted; DBUser.setStudent copies this value into studentId, so
     * insert first, then link.
     */
    public Long id;

    public String no;

    public String relationship;

    public String parentsId;

    /**
     * A primitive, so an unset value reads as 0, which is earlier than any current time in
     * milliseconds.
     */
    public long expire;

    public DBStudent(Long id, String no, String relationship, String parentsId, long expire) {
        this.id = id;
        this.no = no;
        this.relationship = relationship;
        this.parentsId = parentsId;
        this.expire = expire;
    }

    public DBStudent() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getParentsId() {
        return parentsId;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

}
