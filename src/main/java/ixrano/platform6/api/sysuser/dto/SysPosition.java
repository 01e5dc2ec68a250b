/*
 * Describes a position: an id, a code, a name and a sort order, plus the org identity, org name
 * and user count from SysOrgItem. orderBy is a nullable Long with no default, unlike SysOrg's
 * getter, so code that sorts positions has to handle null.
 */
package ixrano.platform6.api.sysuser.dto;

/**
 * 岗位; userCount 为其用户数
 */
public class SysPosition extends SysOrgItem {

    private static final long serialVersionUID = 1L;

    private String id;

    private String positionCode;

    private String positionName;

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

    private Long orderBy;

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}
