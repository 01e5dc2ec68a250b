/*
 * Records one data-permission log entry per call. The implementation assigns the id and the
 * creation time.
 */
package ixrano.platform6.api.sysdatapermissions.api;

import ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto.SysDataPermissionsLogDTO;

/**
 * 数据权限日志: 按规则改写的查询的记录
 */
public interface SysDataPermissionsLogAPI {

    void insertDataPermissionsLog(SysDataPermissionsLogDTO sysDataPermissionsLogDTO);
}
