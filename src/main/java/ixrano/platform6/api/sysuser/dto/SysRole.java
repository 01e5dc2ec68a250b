/*
 * Describes a role within one application: a code, an application id, a name, a type, a usage
 * modifier, a validity flag and a sort order, plus the org identity and user count from
 * SysOrgItem. SysRoleAPI finds roles by id, by code plus application, and by user plus
 * application. It fills userCount for the selection list.
 */
package ixrano.platform6.api.sysuser.dto;

/**
 * 角色; userCount 为其用户数
 */
public class SysRole extends SysOrgItem {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * SysRoleAPI.checkRoleCode tests this value for existence across all applications, while
     * getSysRoleByRoleCodeAndAppId narrows the lookup to one application.
     */
    private String roleCode;

    private String sysApplicationId;

    private String roleName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    private String roleType;

    private String usageModifier;

    private String validFlag;

    private Long orderBy;

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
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

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}
