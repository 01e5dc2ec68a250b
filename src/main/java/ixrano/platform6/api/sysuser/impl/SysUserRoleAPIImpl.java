/*
 * Maps users to roles through SYS_USER_ROLE and derives a log type from a user's roles. Role
 * lookups for a single application delegate to SysRoleAPI; the others query directly.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.PlatformConstant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 用户的角色
 */
@Service
public class SysUserRoleAPIImpl implements SysUserRoleAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysRoleAPI sysRoleAPI;

    @Override
    public List<SysUser> getSysUserListBySysRoleCode(String roleCode) {
        // DISTINCT keeps a user once when they hold several roles with this code; the code is
        // matched across all applications.
        return jdbcTemplate.query("SELECT DISTINCT u.ID, u.LOGIN_NAME, u.NAME, u.NO, u.ORG_IDENTITY, u.SECRET_LEVEL, u.VALID_FLAG"
                + " FROM SYS_USER u JOIN SYS_USER_ROLE r ON r.USER_ID = u.ID JOIN SYS_ROLE x ON x.ID = r.ROLE_ID WHERE x.ROLE_CODE = ?",
                new BeanPropertyRowMapper<SysUser>(SysUser.class), roleCode);
    }

    @Override
    public List<SysRole> getSysRoleListBySysUserId(String userId, String appId) {
        return sysRoleAPI.getRolesByUserId(userId, appId);
    }

    @Override
    public List<SysRole> getSysRoleListBySysUserId(String userId) {
        // Returns roles of every application, ordered by ORDER_BY, without the USER_COUNT column
        // that SysRoleAPI's queries add.
        return jdbcTemplate.query("SELECT x.ID, x.ROLE_CODE, x.ROLE_NAME, x.ORG_IDENTITY, x.SYS_APPLICATION_ID FROM SYS_ROLE x"
                + " WHERE x.ID IN (SELECT ROLE_ID FROM SYS_USER_ROLE WHERE USER_ID = ?) ORDER BY x.ORDER_BY",
                new BeanPropertyRowMapper<SysRole>(SysRole.class), userId);
    }

    @Override
    public PlatformConstant.LogType genLogTypeByUserId(String userId, String appId) {
        // Only roles in the given application are considered.
        List<String> roleCodes = new ArrayList<String>();
        for (SysRole role : getSysRoleListBySysUserId(userId, appId)) {
            roleCodes.add(role.getRoleCode());
        }
        // Checked in a fixed priority: a user with both the safety manager and safety auditor
        // roles gets safety_manage, and the system manager role outranks both.
        if (roleCodes.contains(PlatformConstant.FixedRole.system_manager.getCode())) {
            return PlatformConstant.LogType.system_manage;
        } else if (roleCodes.contains(PlatformConstant.FixedRole.safety_manager.getCode())) {
            return PlatformConstant.LogType.safety_manage;
        } else if (roleCodes.contains(PlatformConstant.FixedRole.safety_auditor.getCode())) {
            return PlatformConstant.LogType.safety_audit;
        }
        // Users with none of the three fixed roles, or with no roles at all, get module_operate.
        return PlatformConstant.LogType.module_operate;
    }
}
