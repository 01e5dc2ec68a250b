/*
 * Looks up a user's departments and chief department, and how many users a department holds.
 */
package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysDept;

import java.util.List;

/**
 * 用户所在的部门及岗位; 每个用户有一个主部门
 */
public interface SysUserDeptPositionAPI {

    List<SysDept> getSysDeptListBySysUserId(String userId);

    long getUserNumBySysDeptId(String deptId);

    String getChiefDeptIdBySysUserId(String userId);

    SysDept getChiefDeptBySysUserId(String userId);
}
