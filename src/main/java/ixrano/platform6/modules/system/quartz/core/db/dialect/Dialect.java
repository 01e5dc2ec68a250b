package ixrano.platform6.modules.system.quartz.core.db.dialect;

import java.sql.Connection;

/**
 * 数据库方言: 分页查询语句
 */
public interface Dialect {

    /** 是否支持该连接的数据库 */
    boolean support(Connection connection);

    /** 只查一页的语句, 在原语句的参数之后多出 getPageParameters 给出的参数 */
    String getPageSql(String sql);

    /**
     * @param offset 跳过的行数
     * @param limit  一页的行数
     */
    Object[] getPageParameters(int offset, int limit);
}
