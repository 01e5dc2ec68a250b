package ixrano.platform6.api.sysuser;

/**
 * 用户的群组
 */
public interface SysUserGroupAPI {
}
