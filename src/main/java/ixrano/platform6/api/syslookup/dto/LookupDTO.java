/*
 * One row of SYS_LOOKUP: a code, its name in one language, its display order and its valid flag,
 * tied to a lookup type through sysLookupTypeId. SysLookupRest.insertSub writes these fields
 * column for column and assigns the id itself.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码: 代码类型 sysLookupTypeId 的一个编码及其某语言的名称
 */
public class LookupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Holds the type row's id, the value saveMain returns, not the lookupType code.
     */
    private String sysLookupTypeId;

    private String lookupCode;

    private String lookupName;

    /**
     * This is a Long wrapper, so an order that was never set stays null. The list queries sort by
     * this column.
     */
    private Long displayOrder;

    /**
     * getLookUpListByType returns only rows whose VALID_FLAG is '1'.
     */
    private String validFlag;

    private String sysLanguageCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysLookupTypeId() {
        return sysLookupTypeId;
    }

    public void setSysLookupTypeId(String sysLookupTypeId) {
        this.sysLookupTypeId = sysLookupTypeId;
    }

    public String getLookupCode() {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public Long getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Long displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }
}
