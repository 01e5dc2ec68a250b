/*
 * Holds one organization's name in one language, keyed by org id and language code. It is the org
 * counterpart of SysDeptTl, whose default-language row supplies the name shown on the main
 * department object.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 组织的多语言名称
 */
public class SysOrgTl extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String sysOrgId;

    private String sysLanguageCode;

    private String orgName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
