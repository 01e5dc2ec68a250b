/*
 * Writes each SysDataPermissionsLogDTO as one row of SYS_DATA_PERMISSIONS_LOG.
 */
package ixrano.platform6.api.sysdatapermissions.impl;

import ixrano.platform6.api.sysdatapermissions.api.SysDataPermissionsLogAPI;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto.SysDataPermissionsLogDTO;
import ixrano.platform6.commons.utils.ComUtil;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据权限日志(SYS_DATA_PERMISSIONS_LOG)
 */
@Service
public class SysDataPermissionsLogAPIImpl implements SysDataPermissionsLogAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void insertDataPermissionsLog(SysDataPermissionsLogDTO log) {
        // The id comes from ComUtil.getId and CREATION_DATE from the clock at insert time; the DTO
        // has neither. Ten placeholders match ten values in column order, and null DTO fields are
        // bound as SQL NULL.
        jdbcTemplate.update("INSERT INTO SYS_DATA_PERMISSIONS_LOG (ID, TIME_CONSUMING, EXECUTOR, MAPPER_NAME, METHOD, EXCEPTION_MSG,"
                + " TABLE_NAME, BEFORE_SQL, AFTER_SQL, CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ComUtil.getId(), log.getTimeConsuming(), log.getExecutor(), log.getMapperName(), log.getMethod(), log.getExceptionMsg(),
                log.getTableName(), log.getBeforeSql(), log.getAfterSql(), new Timestamp(System.currentTimeMillis()));
    }
}
