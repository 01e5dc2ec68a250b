/*
 * Builds and runs the shared list and page queries for groups, roles and positions. A subclass
 * passes its row type, a base SELECT that aliases its table as x, the name column to search, and
 * whether to filter by application. where() adds IN filters on org identity and id, a LIKE on the
 * name column and, when byApplication is set, an equality on SYS_APPLICATION_ID. search() sorts by
 * ORDER_BY. searchPage() counts the matching rows first and then fetches one page.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.core.jdbc.SqlCondition;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 属于组织的群组、角色、岗位的查询: 按组织、指定id、名称及应用, 带用户数
 */
abstract class OrgItemQuery<T> {

    /**
     * Injected into the field, so it stays null until Spring has built the subclass bean; a query
     * run from a constructor would fail.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    private final Class<T> type;

    private final String select;

    private final String nameColumn;

    private final boolean byApplication;

    /**
     * @param select 以 "x" 为表别名、以 WHERE 子句结尾的查询
     */
    protected OrgItemQuery(Class<T> type, String select, String nameColumn, boolean byApplication) {
        this.type = type;
        this.select = select;
        this.nameColumn = nameColumn;
        this.byApplication = byApplication;
    }

    /**
     * Each call builds a new SqlCondition from select, so calls never share appended SQL or
     * parameters.
     */
    private SqlCondition where(CommonSelectConditionVo condition, List<String> ids) {
        SqlCondition where = new SqlCondition(select).in("x.ORG_IDENTITY", condition.getOrgIds()).in("x.ID", ids)
                .like(condition.getSearchText(), "x." + nameColumn);
        return byApplication ? where.eq("x.SYS_APPLICATION_ID", condition.getAppId()) : where;
    }

    /**
     * BeanPropertyRowMapper matches columns to properties by name, so the subclass SELECT must
     * name its columns after T's properties. For example, a USER_COUNT column fills userCount.
     */
    private List<T> query(SqlCondition where) {
        return jdbcTemplate.query(where.getSql(), new BeanPropertyRowMapper<T>(type), where.getParams());
    }

    protected List<T> search(CommonSelectConditionVo condition, List<String> ids) {
        return query(where(condition, ids).append(" ORDER BY x.ORDER_BY"));
    }

    protected QueryRespBean<T> searchPage(QueryReqBean<CommonSelectConditionVo> queryReqBean, List<String> ids) {
        SqlCondition where = where(queryReqBean.getSearchParams(), ids);
        PageParameter page = queryReqBean.getPageParameter();
        // Wraps the filtered SELECT before ORDER BY and paging are appended, with the same
        // parameters, so the total covers all matching rows and not just one page.
        page.setTotalCount(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM (" + where.getSql() + ")", Long.class, where.getParams()));
        QueryRespBean<T> result = new QueryRespBean<T>();
        // OFFSET is (page - 1) * rows, so pages start at 1: page 3 with 20 rows skips 40 and
        // fetches rows 41 to 60. x.ID breaks ties in ORDER_BY so rows keep their place from page
        // to page.
        result.setResult(query(where.append(" ORDER BY x.ORDER_BY, x.ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
                (page.getPage() - 1) * page.getRows(), page.getRows())));
        // The caller's PageParameter, now holding totalCount, is the one returned.
        result.setPageParameter(page);
        return result;
    }
}
