/*
 * Holds one LitePal row per project, with its name, creation time, note and image path, all as
 * text.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One project: a name, when it was made, a note and a cover picture.
 */
public class ProjectDataBean extends DataSupport {

    /**
     * There is no setter; LitePal assigns the id, and FileDataBean.projectId stores this value as
     * a string to link files to the project.
     */
    private long id;
    private String projectName;
    private String createTime;
    private String note;
    private String imagePath;

    public long getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
