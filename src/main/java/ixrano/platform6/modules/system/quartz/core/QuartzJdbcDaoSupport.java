/*
 * Runs paged JDBC queries through a Spring JdbcTemplate and fills a Pagination object with the
 * total row count and one page of rows. Every paginationQuery overload ends in the five-argument
 * form. That form runs the count SQL first, then hands the data SQL, parameters, page number and
 * size to a PaginationQueryImpl built around the same template. The template comes from
 * setJdbcTemplate, or from the bean named jdbcTemplate that afterPropertiesSet looks up once
 * Spring has supplied an ApplicationContext; that lookup replaces any template set earlier. The
 * template must be in place before any query method runs, since each one calls methods on it.
 */
package ixrano.platform6.modules.system.quartz.core;

import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.pagination.PaginationQuery;
import ixrano.platform6.modules.system.quartz.core.pagination.PaginationQueryImpl;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

/**
 * 基于spring实现的jdbcDao支持类<br/>
 * 若设置了ApplicationContext，初始化时从中取名为jdbcTemplate的Bean
 *
 */
public class QuartzJdbcDaoSupport implements ApplicationContextAware, InitializingBean {
    protected ApplicationContext applicationContext;
    /**
     * Shared by every query path; it is package-private, so classes in this package can read it
     * directly as well as through getJdbcTemplate.
     */
    JdbcTemplate jdbcTemplate;

    /**
     * 执行分页查询，并返回List<Map<String，Object>>格式的分页数据
     *
     * @param sql 查询SQL
     * @param countSql 查询条目总数sql
     * @param page 分页对象
     */
    public void paginationQuery(String sql, String countSql, Pagination<Map<String, Object>> page) {
        // ColumnMapRowMapper turns each row into a Map keyed by column name, and the empty array
        // means the SQL carries no placeholders.
        this.paginationQuery(sql, countSql, new Object[0], page, new ColumnMapRowMapper());
    }

    /**
     * 执行分页查询，并返回对应实体Bean格式的分页数据
     *
     * @param sql 查询SQL
     * @param countSql 查询条目总数sql
     * @param page 分页对象
     * @param mapper RowMapper(JavaBean)对象
     */
    public <T> void paginationQuery(String sql, String countSql, Pagination<T> page, RowMapper<T> mapper) {
        this.paginationQuery(sql, countSql, new Object[0], page, mapper);
    }

    /**
     * 执行分页查询，并返回List<Map<String，Object>>格式的分页数据
     *
     * @param sql 查询SQL
     * @param countSql 查询条目总数sql
     * @param params SQL变量属性
     * @param page 分页对象
     */
    public void paginationQuery(String sql, String countSql, Object[] params, Pagination<Map<String, Object>> page) {
        this.paginationQuery(sql, countSql, params, page, new ColumnMapRowMapper());
    }

    /**
     * 执行分页查询，并返回对应实体Bean格式的分页数据
     *
     * @param sql 查询SQL
     * @param countSql 查询条目总数sql
     * @param params SQL变量属性
     * @param page 分页对象
     * @param rowMapper RowMapper(JavaBean)对象
     */
    public <T> void paginationQuery(String sql, String countSql, Object[] params, Pagination<T> page,
                                    RowMapper<T> rowMapper) {
        // 首先执行总数查询语句，获取符合条件的条目总数
        page.setTotalCount(this.getJdbcTemplate().queryForObject(countSql, Integer.class, params));
        // The mapper is checked only after the count query has run and set the total, so a null
        // mapper still costs one database call before the IllegalArgumentException.
        Assert.notNull(rowMapper, "请使用paginationQuery(String,String,Object[],Pagination<Map<String, Object>>)函数");
        int pageSize = page.getPageSize();
        int pageIndex = page.getPageIndex();
        // For example, pageIndex 3 and pageSize 20 request the third page of 20 rows. The same
        // params array feeds both the count and the data SQL, so both statements must use the same
        // placeholders in the same order.
        List<T> resultList = this.queryDataInPage(sql, params, pageIndex, pageSize, rowMapper);
        page.setResults(resultList);
    }

    /**
     * 到数据库中分页查询数据
     *
     * @param sql 查询SQL
     * @param rowMapper RowMapper
     * @param params 此SQL的查询参数
     * @param pageIndex 页面索引，从1开始
     * @param pageSize 每页的条目数
     * @return 查询到的结果集
     */
    protected <T> List<T> queryDataInPage(String sql, Object[] params, int pageIndex, int pageSize,
                                          RowMapper<T> rowMapper) {
        // A caller who asks for all rows this way gets at most 65535 on the requested page.
        int safePageSize = pageSize < 1 ? 65535 : pageSize; // pageSize小于1时按每页65535条查询
        PaginationQuery<T> pq = this.createPaginationQuery();
        pq.sql(sql).parameters(params).rowMapper(rowMapper).pageNo(pageIndex).pageSize(safePageSize);
        List<T> list = pq.list();
        return list;
    }

    /**
     * 创建一个分页查询对象
     *
     * @return 分页查询接口
     */
    public <T> PaginationQuery<T> createPaginationQuery() {
        // A new query object is built on each call, so no paging state is shared between queries.
        return new PaginationQueryImpl<T>(this.getJdbcTemplate());
    }

    public JdbcTemplate getJdbcTemplate() {
            return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 获取真实的数据源数据源
     *
     * @return DataSource
     */
    public DataSource getRealDataSource() {
        return this.getJdbcTemplate().getDataSource();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (applicationContext != null) {
            // This replaces any template injected through setJdbcTemplate. Spring calls
            // setApplicationContext before this method, so the context is already known here.
            // getBean throws if no bean has this name, and the cast fails if the bean is not a
            // JdbcTemplate.
            jdbcTemplate = (JdbcTemplate) applicationContext.getBean("jdbcTemplate");
        }
    }
}
