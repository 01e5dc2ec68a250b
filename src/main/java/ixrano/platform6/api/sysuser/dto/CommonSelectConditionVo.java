/*
 * Carries the filters that a selection dialog sends to the query code. SysDeptAPIImpl and
 * OrgItemQuery turn orgIds and the id lists into IN filters, searchText into a LIKE on a name
 * column, and appId, viewSystemDept and deptLevel into further conditions. The getters return the
 * live lists, not copies.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择框的查询条件; id 列表为空表示不限
 */
public class CommonSelectConditionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both shown query classes match these ids against the ORG_IDENTITY column, not against an org
     * ID column.
     */
    private List<String> orgIds = new ArrayList<String>();

    /**
     * SysDeptAPIImpl.searchAllByCondition matches these against SYS_DEPT.ID.
     */
    private List<String> defaultLoadDeptIds = new ArrayList<String>();

    private List<String> defaultLoadGroupIds = new ArrayList<String>();

    private List<String> defaultLoadPositionIds = new ArrayList<String>();

    private List<String> defaultLoadRoleIds = new ArrayList<String>();

    private List<String> selectedUserIds = new ArrayList<String>();

    private String nodeType;

    private String nodeId;

    /**
     * Used as the LIKE text on the department name, or on the name column an OrgItemQuery subclass
     * names.
     */
    private String searchText;

    private String secretLevel;

    /**
     * Kept as text. SysDeptAPIImpl trims it and parses it with Long.valueOf to cap DEPT_LEVEL, so
     * "2" keeps levels 1 and 2. A blank value means no cap, and "2a" throws NumberFormatException.
     */
    private String deptLevel;

    /**
     * Applied as an equality on SYS_APPLICATION_ID, but only by OrgItemQuery instances built with
     * byApplication set.
     */
    private String appId;

    private boolean viewSystemUser;

    /**
     * When false, department searches keep only rows whose VALID_FLAG is '1'. When true, invalid
     * departments are returned too.
     */
    private boolean viewSystemDept;

    private int numLimit;

    /**
     * The list itself is returned, so adding to it changes this condition.
     */
    public List<String> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }

    public List<String> getDefaultLoadDeptIds() {
        return defaultLoadDeptIds;
    }

    public void setDefaultLoadDeptIds(List<String> defaultLoadDeptIds) {
        this.defaultLoadDeptIds = defaultLoadDeptIds;
    }

    public List<String> getDefaultLoadGroupIds() {
        return defaultLoadGroupIds;
    }

    public void setDefaultLoadGroupIds(List<String> defaultLoadGroupIds) {
        this.defaultLoadGroupIds = defaultLoadGroupIds;
    }

    public List<String> getDefaultLoadPositionIds() {
        return defaultLoadPositionIds;
    }

    public void setDefaultLoadPositionIds(List<String> defaultLoadPositionIds) {
        this.defaultLoadPositionIds = defaultLoadPositionIds;
    }

    public List<String> getDefaultLoadRoleIds() {
        return defaultLoadRoleIds;
    }

    public void setDefaultLoadRoleIds(List<String> defaultLoadRoleIds) {
        this.defaultLoadRoleIds = defaultLoadRoleIds;
    }

    public List<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public void setSelectedUserIds(List<String> selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    public String getDeptLevel() {
        return deptLevel;
    }

    public void setDeptLevel(String deptLevel) {
        this.deptLevel = deptLevel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isViewSystemUser() {
        return viewSystemUser;
    }

    public void setViewSystemUser(boolean viewSystemUser) {
        this.viewSystemUser = viewSystemUser;
    }

    public boolean isViewSystemDept() {
        return viewSystemDept;
    }

    public void setViewSystemDept(boolean viewSystemDept) {
        this.viewSystemDept = viewSystemDept;
    }

    public int getNumLimit() {
        return numLimit;
    }

    public void setNumLimit(int numLimit) {
        this.numLimit = numLimit;
    }

    /**
     * Appends to whichever list is current, so it needs a non-null list. After setOrgIds(null)
     * this call throws NullPointerException.
     */
    public void addOrgId(String orgId) {
        orgIds.add(orgId);
    }
}
