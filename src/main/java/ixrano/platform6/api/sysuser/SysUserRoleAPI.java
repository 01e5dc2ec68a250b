package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.List;

/**
 * 用户的角色
 */
public interface SysUserRoleAPI {

    /** 有此角色编码的用户 */
    List<SysUser> getSysUserListBySysRoleCode(String roleCode);
}
