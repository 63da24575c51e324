/*
 * Holds one LitePal row per reading with two channels, each with a float value, a text form, a
 * unit, a function string and a flag. It also keeps the file and project ids as text and the
 * reading time as text. This is the first two channels of IemValueBear's layout, without its type,
 * alarm or spare fields.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One multimeter reading of a file (fileId: the file's id as text).
 */
public class ImmValueBear extends DataSupport {

    /**
     * There is no setter; LitePal assigns the id when the row is saved.
     */
    private long id;
    /**
     * This matches the FileDataBean id written as decimal text, so 7 becomes "7".
     */
    private String fileId;
    private String projectId;
    /**
     * The float and its _show text are separate columns with nothing here tying them together, so
     * a writer should set both for the same channel.
     */
    private float dataValue1;
    private float dataValue2;
    private String dataValue1_show;
    private String dataValue2_show;
    private String dataUnit1;
    private String dataUnit2;
    private String dataFun1;
    private String dataFun2;
    /**
     * OL1 goes with channel 1 and OL2 with channel 2. LitePal's update() skips fields set back to
     * false unless setToDefault names them.
     */
    private boolean OL1;
    private boolean OL2;
    private String dateTime;

    public long getId() {
        return id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public float getDataValue1() {
        return dataValue1;
    }

    public void setDataValue1(float dataValue1) {
        this.dataValue1 = dataValue1;
    }

    public float getDataValue2() {
        return dataValue2;
    }

    public void setDataValue2(float dataValue2) {
        this.dataValue2 = dataValue2;
    }

    public String getDataValue1_show() {
        return dataValue1_show;
    }

    public void setDataValue1_show(String dataValue1_show) {
        this.dataValue1_show = dataValue1_show;
    }

    public String getDataValue2_show() {
        return dataValue2_show;
    }

    public void setDataValue2_show(String dataValue2_show) {
        this.dataValue2_show = dataValue2_show;
    }

    public String getDataUnit1() {
        return dataUnit1;
    }

    public void setDataUnit1(String dataUnit1) {
        this.dataUnit1 = dataUnit1;
    }

    public String getDataUnit2() {
        return dataUnit2;
    }

    public void setDataUnit2(String dataUnit2) {
        this.dataUnit2 = dataUnit2;
    }

    public String getDataFun1() {
        return dataFun1;
    }

    public void setDataFun1(String dataFun1) {
        this.dataFun1 = dataFun1;
    }

    public String getDataFun2() {
        return dataFun2;
    }

    public void setDataFun2(String dataFun2) {
        this.dataFun2 = dataFun2;
    }

    public boolean isOL1() {
        return OL1;
    }

    public void setOL1(boolean OL1) {
        this.OL1 = OL1;
    }

    public boolean isOL2() {
        return OL2;
    }

    public void setOL2(boolean OL2) {
        this.OL2 = OL2;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
