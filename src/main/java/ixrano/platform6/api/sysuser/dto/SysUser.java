/*
 * Carries a user: identity fields (login name, name, number, org identity, secret level, validity)
 * and profile fields such as type, sex, unit code and work date. The SysUserAPI relation searches
 * fill deptId through positionName for each relation. A user in two departments therefore comes
 * back as two objects with the same id and different deptId values. On insert, deptId, positionId
 * and ruleId name the chief department, position and role to link.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 用户; deptId 至 positionName 为按部门、群组、角色、岗位查询时的关系字段
 */
public class SysUser extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * SysUserAPI has an existence check for this field, as it does for no and unitCode, so a
     * caller can reject a duplicate before inserting.
     */
    private String loginName;

    private String name;

    private String no;

    private String orgIdentity;

    private String secretLevel;

    /**
     * getSysUserById returns a user only when it is valid, while getSysUserByIdNoFilter ignores
     * this flag.
     */
    private String validFlag;

    /**
     * Filled on rows from the department search. On insert, it names the user's chief department.
     */
    private String deptId;

    /**
     * Marks whether this row's deptId is the user's chief department. SysUserDeptPositionAPI
     * states that each user has one chief department.
     */
    private String isChiefDept;

    /**
     * Filled, together with groupName, on rows from the group search.
     */
    private String groupId;

    private String groupName;

    /**
     * Filled, together with ruleName, on rows from the role search. On insert, it gives the role
     * to link to the user.
     */
    private String ruleId;

    private String ruleName;

    /**
     * Filled, together with positionName, on rows from the position search. On insert, it gives
     * the position to link.
     */
    private String positionId;

    private String positionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getIsChiefDept() {
        return isChiefDept;
    }

    public void setIsChiefDept(String isChiefDept) {
        this.isChiefDept = isChiefDept;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private String type;

    private String consoleType;

    private String status;

    private String unitCode;

    private String sex;

    private String isManager;

    private String polity;

    private String userPinYin;

    /**
     * Nullable, with no default in the getter, unlike SysOrg.getOrderBy.
     */
    private Long orderBy;

    private String workDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConsoleType() {
        return consoleType;
    }

    public void setConsoleType(String consoleType) {
        this.consoleType = consoleType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getPolity() {
        return polity;
    }

    public void setPolity(String polity) {
        this.polity = polity;
    }

    public String getUserPinYin() {
        return userPinYin;
    }

    public void setUserPinYin(String userPinYin) {
        this.userPinYin = userPinYin;
    }

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }
}
