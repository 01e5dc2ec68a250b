/*
 * Runs one page of a SQL query through JdbcTemplate; the setters record the SQL, parameters, row
 * mapper, page and size before list is called. list first borrows a connection to pick the first
 * dialect that supports it, then has that dialect wrap the SQL in its paging form and append its
 * paging parameters after the caller's. The defaults are page 1, 10 rows and no parameters.
 */
package ixrano.platform6.modules.system.quartz.core.pagination;

import ixrano.platform6.modules.system.quartz.core.db.dialect.Dialect;
import ixrano.platform6.modules.system.quartz.core.db.dialect.impl.H2Dialect;
import ixrano.platform6.modules.system.quartz.core.db.dialect.impl.SQLServer2005Dialect;
import ixrano.platform6.modules.system.quartz.core.db.dialect.impl.SQLServer2008Dialect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * 按连接的数据库选方言, 以方言的分页语句查询一页
 */
public class PaginationQueryImpl<T> implements PaginationQuery<T> {

    /**
     * Tried in this order and the first match wins, so SQL Server 2008 is checked before 2005.
     */
    private static final List<Dialect> DIALECTS = Arrays.<Dialect>asList(new SQLServer2008Dialect(), new SQLServer2005Dialect(), new H2Dialect());

    private final JdbcTemplate jdbcTemplate;

    private String sql;

    private Object[] parameters = new Object[0];

    private RowMapper<T> rowMapper;

    private int pageNo = 1;

    private int pageSize = 10;

    public PaginationQueryImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public PaginationQuery<T> sql(String sql) {
        this.sql = sql;
        return this;
    }

    @Override
    public PaginationQuery<T> parameters(Object[] parameters) {
        this.parameters = parameters;
        return this;
    }

    @Override
    public PaginationQuery<T> rowMapper(RowMapper<T> rowMapper) {
        this.rowMapper = rowMapper;
        return this;
    }

    @Override
    public PaginationQuery<T> pageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    @Override
    public PaginationQuery<T> pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public List<T> list() {
        // The dialect is chosen again on every call to list.
        Dialect dialect = jdbcTemplate.execute((ConnectionCallback<Dialect>) connection -> {
            for (Dialect candidate : DIALECTS) {
                if (candidate.support(connection)) {
                    return candidate;
                }
            }
            // No dialect matched; the message names the database product from the connection
            // metadata.
            throw new IllegalStateException("没有支持 " + connection.getMetaData().getDatabaseProductName() + " 的分页方言");
        });
        // Caller parameters come first and paging parameters last, so the paging placeholders must
        // follow the caller's in the SQL that getPageSql returns. Example: page 3 with size 10
        // passes offset (3 - 1) * 10 = 20 and size 10 to getPageParameters.
        List<Object> all = new ArrayList<Object>(Arrays.asList(parameters));
        all.addAll(Arrays.asList(dialect.getPageParameters((pageNo - 1) * pageSize, pageSize)));
        return jdbcTemplate.query(dialect.getPageSql(sql), rowMapper, all.toArray());
    }
}
