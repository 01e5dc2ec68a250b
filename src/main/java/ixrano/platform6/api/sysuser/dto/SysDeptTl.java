/*
 * Holds one department's name in one language: a row of SYS_DEPT_TL keyed by department id and
 * language code. SysDeptAPIImpl reads it by both keys, joins the default-language row to fill
 * SysDept.deptName, and inserts that row when it creates a department.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 部门的多语言名称
 */
public class SysDeptTl extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String sysDeptId;

    private String sysLanguageCode;

    private String deptName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSysDeptId() {
        return sysDeptId;
    }

    public void setSysDeptId(String sysDeptId) {
        this.sysDeptId = sysDeptId;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
