/*
 * Holds one LitePal row per saved file, with its name, creation time as text, kind of data, file
 * type, a note, an image path and URL, and the owning project. Rows in other tables point back
 * here by storing this row's id as a string.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One saved file of a meter (dataType: DataBeanType; fileType 1 data, 2 pictures, 3 measurements),
 * optionally inside a project (projectId holds the project id as text).
 */
public class FileDataBean extends DataSupport {

    /**
     * There is no setter, so LitePal assigns the id when the row is saved; IemHistoryFile looks up
     * a file by this value and finds its samples by the same value as text.
     */
    private long id;
    private String fileName;
    private String createTime;
    private int dataType;
    private int fileType;
    private String note;
    private String imagePath;
    private String imageUrl;
    /**
     * This is text, not a number, so matching it against ProjectDataBean.getId() needs that id
     * turned into a string first.
     */
    private String projectId;

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
