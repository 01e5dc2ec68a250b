package ixrano.platform6.modules.system.syslog.dao;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslog.dto.SysLogArchived;
import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 系统日志表及日志归档; logTable 为当前日志表 SYS_LOG 或归档后的表
 */
@Mapper
public interface SysLogDao {

    SysLog getSysLogById(String id);

    /** 日志类型为 logTypeMap 的键之一的日志, 时间倒序 */
    Page<SysLog> getSysLogByPage(@Param("logTypeMap") Map<String, String> logTypeMap, @Param("logTable") String logTable);

    /** 同上, 另按 log 中非空的查询条件 */
    Page<SysLog> searchSysLogByPage(@Param("log") SysLog log, @Param("logTypeMap") Map<String, String> logTypeMap,
                                    @Param("logTable") String logTable);

    int saveSysLog(SysLog sysLog);

    /** 把 SYS_LOG 改名为 newName */
    void updateSysLogName(@Param("newName") String newName);

    void createSysLogForOracle();

    void createSysLogForMysql();

    /** 给新的 SYS_LOG 加名为 pkName 的主键 */
    void inSysLogPK(@Param("pkName") String pkName);

    int saveSysLogArchived(SysLogArchived sysLogArchived);

    /** 应用的日志归档: archiveTableName, archiveName */
    List<Map<String, String>> getArchiveList(String appId);

    Integer sysLogCount();
}
