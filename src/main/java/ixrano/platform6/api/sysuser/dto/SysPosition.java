package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 岗位; userCount 为其用户数
 */
public class SysPosition extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String positionCode;

    private String positionName;

    private String orgIdentity;

    private String orgIdentityName;

    private long userCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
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

    private Long orderBy;

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}
