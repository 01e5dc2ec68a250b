/*
 * H2 paging: it appends an OFFSET/FETCH clause and supports every H2 version.
 */
package ixrano.platform6.modules.system.quartz.core.db.dialect.impl;

import java.sql.Connection;

/**
 * H2 方言: OFFSET ... FETCH NEXT ... ROWS ONLY
 */
public class H2Dialect extends AbstractDialect {

    @Override
    public boolean support(Connection connection) {
        return support(connection, "h2", "");
    }

    @Override
    public String getPageSql(String sql) {
        return sql + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
    }

    @Override
    public Object[] getPageParameters(int offset, int limit) {
        // Order matches the placeholders: offset first, then page size; page 3 with 10 rows gives
        // {20, 10}.
        return new Object[] {offset, limit};
    }
}
