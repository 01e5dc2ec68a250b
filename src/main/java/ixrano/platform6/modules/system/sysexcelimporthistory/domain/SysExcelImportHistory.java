/*
 * Maps one Excel import record to the SYS_EXCEL_IMPORT_HISTORY table, with the JPA mapping placed
 * on the getters. Four fields carry LogField and FieldRemark: total count, fail count, import name
 * and operator. Their old and new values are compared on change and shown in the operation log
 * under those names. The success count, error file path, language and application are stored but
 * take no part in that comparison.
 */
package ixrano.platform6.modules.system.sysexcelimporthistory.domain;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanBase;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Excel 导入记录: 导入名称、条数、错误文件(相对于错误文件目录)、应用、语言及操作人
 */
@Entity
@Table(name = "SYS_EXCEL_IMPORT_HISTORY")
public class SysExcelImportHistory extends BeanBase {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key; no generator is declared, so the caller must assign the id before the record is
     * saved.
     */
    private String id;

    @LogField
    @FieldRemark(column = "TOTAL_COUNT", field = "totalCount", name = "总条数")
    private Integer totalCount;

    /**
     * Carries no log annotations, so a change to the success count never shows in the log
     * comparison, unlike totalCount and failCount.
     */
    private Integer successCount;

    @LogField
    @FieldRemark(column = "FAIL_COUNT", field = "failCount", name = "失败条数")
    private Integer failCount;

    private String fileUrl;

    @LogField
    @FieldRemark(column = "SYS_LOOKUP_NAME", field = "sysLookupName", name = "导入名称")
    private String sysLookupName;

    private String sysLanguageCode;

    private String sysApplication;

    @LogField
    @FieldRemark(column = "OPERATOR_PERSON", field = "operatorPerson", name = "操作人")
    private String operatorPerson;

    @Id
    @Column(name = "ID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "TOTAL_COUNT")
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    @Column(name = "SUCCESS_COUNT")
    public Integer getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(Integer successCount) {
        this.successCount = successCount;
    }

    @Column(name = "FAIL_COUNT")
    public Integer getFailCount() {
        return failCount;
    }

    public void setFailCount(Integer failCount) {
        this.failCount = failCount;
    }

    @Column(name = "FILE_URL")
    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Column(name = "SYS_LOOKUP_NAME")
    public String getSysLookupName() {
        return sysLookupName;
    }

    public void setSysLookupName(String sysLookupName) {
        this.sysLookupName = sysLookupName;
    }

    @Column(name = "SYS_LANGUAGE_CODE")
    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }

    @Column(name = "SYS_APPLICATION")
    public String getSysApplication() {
        return sysApplication;
    }

    public void setSysApplication(String sysApplication) {
        this.sysApplication = sysApplication;
    }

    @Column(name = "OPERATOR_PERSON")
    public String getOperatorPerson() {
        return operatorPerson;
    }

    public void setOperatorPerson(String operatorPerson) {
        this.operatorPerson = operatorPerson;
    }
}
