/*
 * Holds the outcome of one spreadsheet import as plain properties for the caller to show: the
 * record counts, the error file name and a message. A non-null exception means the whole file
 * failed.
 */
package ixrano.platform6.core.excel.imp.entity;

/**
 * Excel 导入结果: 总数、成功数、失败数、错误文件(相对于错误文件目录, 没有时为 "")及提示信息;
 * exception 不为 null 时整个文件未能导入
 */
public class ExcelImportResult {

    private String nameImport;

    private int totalRecord;

    private int successRecord;

    private int failRecord;

    /**
     * Starts as the empty string rather than null, so readers can test for "no error file" without
     * a null check.
     */
    private String errorFile = "";

    private String message;

    private Exception exception;

    public String getNameImport() {
        return nameImport;
    }

    public void setNameImport(String nameImport) {
        this.nameImport = nameImport;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public int getSuccessRecord() {
        return successRecord;
    }

    public void setSuccessRecord(int successRecord) {
        this.successRecord = successRecord;
    }

    public int getFailRecord() {
        return failRecord;
    }

    public void setFailRecord(int failRecord) {
        this.failRecord = failRecord;
    }

    public String getErrorFile() {
        return errorFile;
    }

    public void setErrorFile(String errorFile) {
        this.errorFile = errorFile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
