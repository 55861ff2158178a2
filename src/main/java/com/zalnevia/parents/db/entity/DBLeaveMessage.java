package com.zalnevia.parents.db.entity;

import com.zalnevia.parents.model.User;

/**
 * The draft of a leave message: its text and the chosen recipient, which the DAO stores as JSON.
 */
public class DBLeaveMessage {

    public Long id;

    public String content;

    public User userEntry;

    public DBLeaveMessage(Long id, String content, User userEntry) {
        this.id = id;
        this.content = content;
        this.userEntry = userEntry;
    }

    public DBLeaveMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUserEntry() {
        return userEntry;
    }

    public void setUserEntry(User userEntry) {
        this.userEntry = userEntry;
    }

}
