/*
 * Adds the extra fields taken when an organization is created: a work calendar id, a description
 * and an office place. As a subclass, it can be passed wherever a SysOrg is expected.
 */
package ixrano.platform6.api.sysuser.dto;

/**
 * 新增组织的数据: 组织及其工作日历、描述和办公地点
 */
public class SysOrgVo extends SysOrg {

    private static final long serialVersionUID = 1L;

    private String workCalendarId;

    private String orgDesc;

    private String orgPlace;

    public String getWorkCalendarId() {
        return workCalendarId;
    }

    public void setWorkCalendarId(String workCalendarId) {
        this.workCalendarId = workCalendarId;
    }

    public String getOrgDesc() {
        return orgDesc;
    }

    public void setOrgDesc(String orgDesc) {
        this.orgDesc = orgDesc;
    }

    public String getOrgPlace() {
        return orgPlace;
    }

    public void setOrgPlace(String orgPlace) {
        this.orgPlace = orgPlace;
    }
}
