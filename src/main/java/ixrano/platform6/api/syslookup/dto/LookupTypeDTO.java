/*
 * One row of SYS_LOOKUP_TYPE. The lookup queries find it by lookupType together with
 * sysApplicationId. SysLookupRest.saveMain inserts it with a newly generated id and writes every
 * field except sysLanguageCode.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码类型
 */
public class LookupTypeDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * The code that SysLookupAPIImpl matches on. containsLookupType checks it across all
     * applications, while the name and list queries also filter by application.
     */
    private String lookupType;

    private String lookupTypeName;

    private String usageModifier;

    private String validFlag;

    private String remark;

    /**
     * Scopes the type to one application. getLookUpListByType(String) fills it in as
     * RestClientConfig.systemid.
     */
    private String sysApplicationId;

    /**
     * Not among the columns saveMain inserts, so a value set here is not stored by that endpoint.
     */
    private String sysLanguageCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLookupType() {
        return lookupType;
    }

    public void setLookupType(String lookupType) {
        this.lookupType = lookupType;
    }

    public String getLookupTypeName() {
        return lookupTypeName;
    }

    public void setLookupTypeName(String lookupTypeName) {
        this.lookupTypeName = lookupTypeName;
    }

    public String getUsageModifier() {
        return usageModifier;
    }

    public void setUsageModifier(String usageModifier) {
        this.usageModifier = usageModifier;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }
}
