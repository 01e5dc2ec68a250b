/*
 * Carries the details of one rewritten query to SysDataPermissionsLogAPIImpl, which adds the id
 * and creation time when it inserts the row. Every field is optional, and a null field is stored
 * as NULL.
 */
package ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto;

import java.io.Serializable;

/**
 * 数据权限日志: 按规则改写的一次查询
 */
public class SysDataPermissionsLogDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 耗时(毫秒), 含查询 */
    private Long timeConsuming;

    /** 执行查询的用户id */
    private String executor;

    /**
     * Mapper whose query was rewritten, stored in MAPPER_NAME.
     */
    private String mapperName;

    /**
     * Name of the query method in that mapper, stored in the METHOD column.
     */
    private String method;

    /** 查询出错时的异常栈 */
    private String exceptionMsg;

    /** 规则限制的表, 或自定义查询、字典的编码 */
    private String tableName;

    /** 改写前的 sql */
    private String beforeSql;

    /** 改写后的 sql */
    private String afterSql;

    /**
     * Boxed Long, so an unmeasured duration stays null instead of becoming 0.
     */
    public Long getTimeConsuming() {
        return timeConsuming;
    }

    public void setTimeConsuming(Long timeConsuming) {
        this.timeConsuming = timeConsuming;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getMapperName() {
        return mapperName;
    }

    public void setMapperName(String mapperName) {
        this.mapperName = mapperName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Null when the query did not fail.
     */
    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Paired with afterSql, so the log shows exactly what the rewrite changed.
     */
    public String getBeforeSql() {
        return beforeSql;
    }

    public void setBeforeSql(String beforeSql) {
        this.beforeSql = beforeSql;
    }

    public String getAfterSql() {
        return afterSql;
    }

    public void setAfterSql(String afterSql) {
        this.afterSql = afterSql;
    }
}
