/*
 * Fluent builder for a paged SQL query: each setter returns the builder so calls chain, and list
 * runs the query for the chosen page.
 */
package ixrano.platform6.modules.system.quartz.core.pagination;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * 查询一页数据
 */
public interface PaginationQuery<T> {

    PaginationQuery<T> sql(String sql);

    PaginationQuery<T> parameters(Object[] parameters);

    PaginationQuery<T> rowMapper(RowMapper<T> rowMapper);

    /** 页码, 从 1 开始 */
    PaginationQuery<T> pageNo(int pageNo);

    PaginationQuery<T> pageSize(int pageSize);

    List<T> list();
}
