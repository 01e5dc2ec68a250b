/*
 * Bean for one field of a form template. CbbTempletAPIImpl.insertCbbTempletField writes it as one
 * CBB_TEMPLET_FIELD row, in this order: id, template, application, sys id, name, label, type, the
 * seven yes/no flags, then the dropdown type. Every value is a string and passes through
 * unchecked, so the codes must already match the dictionaries named in the class comment. No field
 * has a default, so an unset field is inserted as NULL.
 */
package ixrano.platform6.api.eform.dto;

import java.io.Serializable;

/**
 * 表单模版的字段; 是否类属性为 PLATFORM_YES_NO_FLAG 的编码, colType 为 PLATFORM_EFORM_FIELD_TYPE 的编码,
 * colDropdownType 为下拉类型(0 无, 1 只选, 2 参选)
 */
public class CbbTempletField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key. The insert reads it from here, so the caller must assign it first.
     */
    private String id;

    /**
     * Template this field belongs to, stored in TEMPLET_ID.
     */
    private String templetId;

    /**
     * Owning application, stored in SYS_APPLICATION_ID.
     */
    private String sysApplicationId;

    private String sysId;

    private String colName;

    private String colLabel;

    private String colType;

    /**
     * First of seven yes/no flags, through colIsSearch. Each is a code string, not a boolean.
     */
    private String colIsDisplay;

    private String colIsMust;

    private String colIsVisible;

    private String colIsEdit;

    private String colIsTabVisible;

    private String colIsDetail;

    private String colIsSearch;

    /**
     * Should be one of the string codes from the class comment. No value is rejected here,
     * including null.
     */
    private String colDropdownType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTempletId() {
        return templetId;
    }

    public void setTempletId(String templetId) {
        this.templetId = templetId;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColLabel() {
        return colLabel;
    }

    public void setColLabel(String colLabel) {
        this.colLabel = colLabel;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    public String getColIsDisplay() {
        return colIsDisplay;
    }

    public void setColIsDisplay(String colIsDisplay) {
        this.colIsDisplay = colIsDisplay;
    }

    public String getColIsMust() {
        return colIsMust;
    }

    public void setColIsMust(String colIsMust) {
        this.colIsMust = colIsMust;
    }

    public String getColIsVisible() {
        return colIsVisible;
    }

    public void setColIsVisible(String colIsVisible) {
        this.colIsVisible = colIsVisible;
    }

    public String getColIsEdit() {
        return colIsEdit;
    }

    public void setColIsEdit(String colIsEdit) {
        this.colIsEdit = colIsEdit;
    }

    public String getColIsTabVisible() {
        return colIsTabVisible;
    }

    public void setColIsTabVisible(String colIsTabVisible) {
        this.colIsTabVisible = colIsTabVisible;
    }

    public String getColIsDetail() {
        return colIsDetail;
    }

    public void setColIsDetail(String colIsDetail) {
        this.colIsDetail = colIsDetail;
    }

    public String getColIsSearch() {
        return colIsSearch;
    }

    public void setColIsSearch(String colIsSearch) {
        this.colIsSearch = colIsSearch;
    }

    public String getColDropdownType() {
        return colDropdownType;
    }

    public void setColDropdownType(String colDropdownType) {
        this.colDropdownType = colDropdownType;
    }
}
