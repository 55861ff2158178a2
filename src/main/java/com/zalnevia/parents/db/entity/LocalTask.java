/*
 * Holds a stored task whose TContent items live in two forms kept in step: the JSON string content
 * and the parsed list contents. setContents writes the list and re-serializes it with Gson, while
 * setContent replaces the string and drops the list, so getContents parses it again.
 */
package com.zalnevia.parents.db.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnevia.parents.db.type.TContentType;
import com.zalnevia.parents.model.TContent;

import java.util.Collections;
import java.util.List;

public class LocalTask {
    /**
     * Unique id
     */
    public Long id;

    public String taskId;

    public String content;

    public List<TContent> contents;

    /**
     * contents stays null here, so the first getContents call parses content.
     */
    public LocalTask(Long id, String taskId, String content) {
        this.id = id;
        this.taskId = taskId;
        this.content = content;
    }

    public LocalTask() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setContents(List<TContent> contents) {
        this.contents = contents;
        content = new Gson().toJson(contents);
    }

    /**
     * Parses content into a list on first call after content was set, and keeps it.
     */
    public List<TContent> getContents() {
        if (contents == null) {
            if (TextUtils.isEmpty(content)) {
                // A null or empty string gives an immutable empty list, not null.
                contents = Collections.emptyList();
            } else {
                // TContentType supplies the generic List type that Gson needs to build TContent
                // items.
                contents = new Gson().fromJson(content, new TContentType().getType());
            }
        }
        return contents;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        contents = null;
    }

}
