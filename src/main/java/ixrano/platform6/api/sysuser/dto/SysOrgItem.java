/*
 * Is the base of SysGroup, SysRole and SysPosition, holding the org identity each belongs to, that
 * org's name and a user count. userCount is a primitive long, so it reads 0 when a query leaves it
 * unset, never null.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 属于组织的群组、角色、岗位: 所属组织及其名称, 用户数
 */
public class SysOrgItem extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String orgIdentity;

    private String orgIdentityName;

    private long userCount;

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
