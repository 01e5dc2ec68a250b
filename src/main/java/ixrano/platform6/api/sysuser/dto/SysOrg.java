/*
 * Carries an organization: its parent, identity, code, display name, validity, multi-org marker
 * and sort order. orgIdentity is the value that departments and org items carry and that selection
 * conditions filter on. SysDeptAPIImpl reads it from SYS_ORG by id when a new department has none.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 组织
 */
public class SysOrg extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String parentOrgId;

    private String orgIdentity;

    private String orgCode;

    private String orgName;

    private String validFlag;

    private String isMulOrg;

    private Integer orderBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(String parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getIsMulOrg() {
        return isMulOrg;
    }

    public void setIsMulOrg(String isMulOrg) {
        this.isMulOrg = isMulOrg;
    }

    /** 未设排序号时为 0 */
    public Integer getOrderBy() {
        return orderBy == null ? 0 : orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }
}
