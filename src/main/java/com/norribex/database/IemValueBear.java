/*
 * Holds one LitePal sample row for up to four channels, each with a float value, a text form, a
 * unit, a function string and a flag. It also keeps alarm limits, four spare strings and the
 * sample time as text. IemHistoryFile loads all rows of a file through DataBaseManger and chooses
 * its columns from the first row alone. The channel layout of one file is therefore expected to
 * stay the same from row to row.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One environment meter sample of a file (fileId: the file's id as text); valueType "IEM" or "IEM1880".
 */
public class IemValueBear extends DataSupport {

    /**
     * There is no setter; LitePal fills it when the row is saved or read back.
     */
    private long id;
    /**
     * IemHistoryFile queries with the file's long id turned into text by fileId + "", so 42
     * becomes "42".
     */
    private String fileId;
    private String projectId;
    /**
     * Only the exact string "IEM1880" makes the history screen show all four channels; any other
     * value, null included, leaves at most two.
     */
    private String valueType;
    /**
     * Each value and its text form are stored separately, and nothing here keeps them in step, so
     * code that writes dataValueN should also write dataValueN_show.
     */
    private float dataValue1;
    private float dataValue2;
    private float dataValue3;
    private float dataValue4;
    private String dataValue1_show;
    private String dataValue2_show;
    private String dataValue3_show;
    private String dataValue4_show;
    /**
     * The units of a file's first row become the column headings. For any type other than IEM1880,
     * only a non-empty dataUnit2 in that row shows the second column.
     */
    private String dataUnit1;
    private String dataUnit2;
    private String dataUnit3;
    private String dataUnit4;
    private String dataFun1;
    private String dataFun2;
    private String dataFun3;
    private String dataFun4;
    /**
     * OL1 to OL4 go with channels 1 to 4. LitePal's update() skips fields set back to their Java
     * defaults (false, 0), so clearing one on an existing row needs setToDefault.
     */
    private boolean OL1;
    private boolean OL2;
    private boolean OL3;
    private boolean OL4;
    /**
     * These are plain stored values; nothing in this class compares a reading against alarmHigh or
     * alarmLow.
     */
    private boolean enableAlarm;
    private float alarmHigh;
    private float alarmLow;
    /**
     * These are spare text columns with no meaning given in this class.
     */
    private String reserve1;
    private String reserve2;
    private String reserve3;
    private String reserve4;
    /**
     * The time is stored as text, so sorting rows by it depends on the format the writer uses.
     */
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

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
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

    public float getDataValue3() {
        return dataValue3;
    }

    public void setDataValue3(float dataValue3) {
        this.dataValue3 = dataValue3;
    }

    public float getDataValue4() {
        return dataValue4;
    }

    public void setDataValue4(float dataValue4) {
        this.dataValue4 = dataValue4;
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

    public String getDataValue3_show() {
        return dataValue3_show;
    }

    public void setDataValue3_show(String dataValue3_show) {
        this.dataValue3_show = dataValue3_show;
    }

    public String getDataValue4_show() {
        return dataValue4_show;
    }

    public void setDataValue4_show(String dataValue4_show) {
        this.dataValue4_show = dataValue4_show;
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

    public String getDataUnit3() {
        return dataUnit3;
    }

    public void setDataUnit3(String dataUnit3) {
        this.dataUnit3 = dataUnit3;
    }

    public String getDataUnit4() {
        return dataUnit4;
    }

    public void setDataUnit4(String dataUnit4) {
        this.dataUnit4 = dataUnit4;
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

    public String getDataFun3() {
        return dataFun3;
    }

    public void setDataFun3(String dataFun3) {
        this.dataFun3 = dataFun3;
    }

    public String getDataFun4() {
        return dataFun4;
    }

    public void setDataFun4(String dataFun4) {
        this.dataFun4 = dataFun4;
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

    public boolean isOL3() {
        return OL3;
    }

    public void setOL3(boolean OL3) {
        this.OL3 = OL3;
    }

    public boolean isOL4() {
        return OL4;
    }

    public void setOL4(boolean OL4) {
        this.OL4 = OL4;
    }

    public boolean isEnableAlarm() {
        return enableAlarm;
    }

    public void setEnableAlarm(boolean enableAlarm) {
        this.enableAlarm = enableAlarm;
    }

    public float getAlarmHigh() {
        return alarmHigh;
    }

    public void setAlarmHigh(float alarmHigh) {
        this.alarmHigh = alarmHigh;
    }

    public float getAlarmLow() {
        return alarmLow;
    }

    public void setAlarmLow(float alarmLow) {
        this.alarmLow = alarmLow;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
