/*
 * Holds one row of notification switches with the same three string fields as the USet model; no
 * conversion to booleans happens here. DBUser reaches this row through usetId.
 */
package com.zalnevia.parents.db.entity;

/**
 * The stored notification switches of a user, as "yes"/"no" strings.
 */
public class DBUSet {

    /**
     * Null until the row is inserted; DBUser.setUset copies this value into usetId, so insert
     * first, then link.
     */
    public Long id;

    public String attendance;

    public String task;

    public String message;

    public DBUSet(Long id, String attendance, String task, String message) {
        this.id = id;
        this.attendance = attendance;
        this.task = task;
        this.message = message;
    }

    public DBUSet() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
