package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.PlatformConstant;

import java.util.List;

/**
 * 用户的角色
 */
public interface SysUserRoleAPI {

    /** 有此角色编码的用户 */
    List<SysUser> getSysUserListBySysRoleCode(String roleCode);

    /** 用户在应用中的角色 */
    List<SysRole> getSysRoleListBySysUserId(String userId, String appId);

    /** 用户在所有应用中的角色 */
    List<SysRole> getSysRoleListBySysUserId(String userId);

    /** 用户的操作记入的日志类型: 由其在应用中的三员角色决定, 其他用户为业务操作 */
    PlatformConstant.LogType genLogTypeByUserId(String userId, String appId);
}
