/*
 * Answers which departments a user belongs to and how many users a department has, from
 * SYS_USER_DEPT_POSITION. Department details come from SysDeptAPI's NoFilter lookup, so invalid
 * departments are still returned.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 用户所在的部门及岗位
 */
@Service
public class SysUserDeptPositionAPIImpl implements SysUserDeptPositionAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysDeptAPI sysDeptAPI;

    @Override
    public List<SysDept> getSysDeptListBySysUserId(String userId) {
        List<SysDept> depts = new ArrayList<SysDept>();
        // DISTINCT is needed because a user has one row per position in a department. Each
        // department is then loaded separately, with one lookup per id.
        for (String deptId : jdbcTemplate.queryForList(
                "SELECT DISTINCT DEPT_ID FROM SYS_USER_DEPT_POSITION WHERE USER_ID = ?", String.class, userId)) {
            depts.add(sysDeptAPI.getSysDeptBySysDeptIdNoFilter(deptId));
        }
        return depts;
    }

    @Override
    public long getUserNumBySysDeptId(String deptId) {
        // Counts distinct users, so a user with two positions in the department counts once.
        return jdbcTemplate.queryForObject("SELECT COUNT(DISTINCT USER_ID) FROM SYS_USER_DEPT_POSITION WHERE DEPT_ID = ?", Long.class, deptId);
    }

    @Override
    public String getChiefDeptIdBySysUserId(String userId) {
        // Returns null when the user has no chief department and throws
        // IncorrectResultSizeDataAccessException if more than one row is marked chief.
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList(
                "SELECT DEPT_ID FROM SYS_USER_DEPT_POSITION WHERE USER_ID = ? AND IS_CHIEF_DEPT = '1'", String.class, userId));
    }

    @Override
    public SysDept getChiefDeptBySysUserId(String userId) {
        String deptId = getChiefDeptIdBySysUserId(userId);
        // Skips the department lookup when there is no chief department id.
        return deptId == null ? null : sysDeptAPI.getSysDeptBySysDeptIdNoFilter(deptId);
    }
}
