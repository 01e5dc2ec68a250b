/*
 * SQL Server 2005 paging: the statement is wrapped in a ROW_NUMBER() query, and only the version
 * prefix 9 is accepted.
 */
package ixrano.platform6.modules.system.quartz.core.db.dialect.impl;

import java.sql.Connection;

/**
 * SQL Server 2005 方言: 以 ROW_NUMBER() 分页, 原语句末尾的 ORDER BY 用作行号的顺序
 */
public class SQLServer2005Dialect extends AbstractDialect {

    public boolean support(Connection connection) {
        return support(connection, "sql server", "9");
    }

    @Override
    public String getPageSql(String sql) {
        // Lowercasing only finds the position; the substrings are taken from the original text, so
        // the original case is kept.
        int orderBy = sql.toLowerCase().lastIndexOf("order by");
        // Table prefixes are removed because the ORDER BY now applies to the derived table Q__,
        // for example "ORDER BY t.name_" becomes "ORDER BY name_"; without an ORDER BY, a constant
        // order keeps the query valid.
        String order = orderBy < 0 ? "ORDER BY (SELECT 0)" : sql.substring(orderBy).replaceAll("\\w+\\.", "");
        String query = orderBy < 0 ? sql : sql.substring(0, orderBy);
        return "SELECT * FROM (SELECT ROW_NUMBER() OVER (" + order + ") ROW_NUM__, Q__.* FROM (" + query
                + ") Q__) P__ WHERE ROW_NUM__ > ? AND ROW_NUM__ <= ?";
    }

    @Override
    public Object[] getPageParameters(int offset, int limit) {
        // The bounds exclude the lower value and include the upper one: offset 20 and limit 10
        // give {20, 30}, which selects rows 21 to 30.
        return new Object[] {offset, offset + limit};
    }
}
