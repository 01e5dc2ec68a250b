/*
 * Describes a group, with the org identity, org name and user count inherited from SysOrgItem.
 * sysApplicationId ties the group to one application.
 */
package ixrano.platform6.api.sysuser.dto;

/**
 * 群组; userCount 为其用户数
 */
public class SysGroup extends SysOrgItem {

    private static final long serialVersionUID = 1L;

    private String id;

    private String sysApplicationId;

    private String groupName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
