/*
 * Holds only an id and a position name. Unlike SysDeptTl and SysOrgTl, it carries no owner id or
 * language code.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 岗位的名称
 */
public class SysPositionTl extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String positionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
