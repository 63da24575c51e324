/*
 * Holds one LitePal row per page: the owning file's id as text, the meter data and object data as
 * text, a remark, an image path and the creation time as text.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One page of a laser distance meter file (fileId: the file's id as text).
 */
public class IldmDataBean extends DataSupport {

    /**
     * There is no setter; LitePal assigns the id when the page row is first saved.
     */
    private long id;
    private String fileId;
    private String meterdata;
    /**
     * The object data is kept as one string, so the code that builds it and the code that reads it
     * back must agree on its format.
     */
    private String objdata;
    private String remark;
    private String imagePath;
    private String createTime;

    public long getId() {
        return id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMeterdata() {
        return meterdata;
    }

    public void setMeterdata(String meterdata) {
        this.meterdata = meterdata;
    }

    public String getObjdata() {
        return objdata;
    }

    public void setObjdata(String objdata) {
        this.objdata = objdata;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
