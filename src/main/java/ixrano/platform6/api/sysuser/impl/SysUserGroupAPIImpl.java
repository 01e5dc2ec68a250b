package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserGroupAPI;

import org.springframework.stereotype.Service;

/**
 * 用户的群组
 */
@Service
public class SysUserGroupAPIImpl implements SysUserGroupAPI {
}
