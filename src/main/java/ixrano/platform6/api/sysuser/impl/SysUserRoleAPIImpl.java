package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;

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

    @Override
    public List<SysUser> getSysUserListBySysRoleCode(String roleCode) {
        return jdbcTemplate.query("SELECT DISTINCT u.ID, u.LOGIN_NAME, u.NAME, u.NO, u.ORG_IDENTITY, u.SECRET_LEVEL, u.VALID_FLAG"
                + " FROM SYS_USER u JOIN SYS_USER_ROLE r ON r.USER_ID = u.ID JOIN SYS_ROLE x ON x.ID = r.ROLE_ID WHERE x.ROLE_CODE = ?",
                new BeanPropertyRowMapper<SysUser>(SysUser.class), roleCode);
    }
}
