package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 群组; userCount 为其用户数
 */
public class SysGroup extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String sysApplicationId;

    private String groupName;

    private String orgIdentity;

    private String orgIdentityName;

    private long userCount;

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

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getOrgIdentityName() {
        return orgIdentityName;
    }

    public void setOrgIdentityName(String orgIdentityName) {
        this.orgIdentityName = orgIdentityName;
    }

    public long getUserCount() {
        return userCount;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }
}
