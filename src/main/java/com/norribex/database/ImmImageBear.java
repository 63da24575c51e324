package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One screenshot of a meter screen, kept with the file it belongs to (fileId: the file's id as text).
 */
public class ImmImageBear extends DataSupport {

    private long id;
    private String fileId;
    private String imagePath;
    private String projectId;

    public long getId() {
        return id;
    }

    public String getFildId() {
        return fileId;
    }

    /** Writes the fileId column that DataBaseManger.getldImmImageBeans queries. */
    public void setFildId(String fileId) {
        this.fileId = fileId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
