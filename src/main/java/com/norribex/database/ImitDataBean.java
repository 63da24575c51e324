/*
 * Holds one LitePal row per tester record, tied to its file by the file's id stored as text. The
 * record's name, function, parameters, result and time are all stored as strings.
 */
package com.norribex.database;

import org.litepal.crud.DataSupport;

/**
 * One record of an insulation tester file (fileId: the file's id as text).
 */
public class ImitDataBean extends DataSupport {

    /**
     * There is no setter; LitePal assigns the id on the first save.
     */
    private long id;
    private String fileId;
    private String data_Name;
    private String function;
    private String parameters;
    /**
     * Every field here is a String, so numbers in parameters or result keep whatever formatting
     * the writer gave them and must be parsed before they can be compared.
     */
    private String result;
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

    public String getData_Name() {
        return data_Name;
    }

    public void setData_Name(String data_Name) {
        this.data_Name = data_Name;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
