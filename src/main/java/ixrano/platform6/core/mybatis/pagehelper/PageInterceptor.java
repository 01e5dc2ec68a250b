/*
 * MyBatis executor plugin for queries that have pagination parameters set on the thread. It counts
 * the original SQL's rows as a subquery, then runs the same SQL with offset/fetch appended, and
 * returns both as a Page. Without parameters the query passes through untouched. The parameters
 * are taken and cleared at the start, so they apply to this query alone.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import ixrano.platform6.core.rest.msg.PageParameter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis 分页插件: PageHelper.startPage 之后的查询先统计总行数, 再只查当页
 */
@Intercepts(@Signature(type = Executor.class, method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}))
public class PageInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        PageParameter page = PageHelper.takePage();
        if (page == null) {
            return invocation.proceed();
        }
        Executor executor = (Executor) invocation.getTarget();
        MappedStatement ms = (MappedStatement) invocation.getArgs()[0];
        Object parameter = invocation.getArgs()[1];
        BoundSql boundSql = ms.getBoundSql(parameter);
        Configuration configuration = ms.getConfiguration();

        // Reuses the original mappings and additional parameters, so the count binds the same
        // values. For example, "select * from t where a = ?" becomes SELECT COUNT(*) FROM (select
        // * from t where a = ?) PAGE_COUNT.
        BoundSql countSql = copy(configuration, boundSql, "SELECT COUNT(*) FROM (" + boundSql.getSql() + ") PAGE_COUNT",
                boundSql.getParameterMappings(), parameter);
        long total;
        // Runs on the executor's own transaction connection, so it sees the same data as the page
        // query. Try-with-resources closes the statement and result set but leaves the connection
        // open.
        try (PreparedStatement statement = executor.getTransaction().getConnection().prepareStatement(countSql.getSql())) {
            new DefaultParameterHandler(ms, parameter, countSql).setParameters(statement);
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                total = resultSet.getLong(1);
            }
        }

        List<ParameterMapping> mappings = new ArrayList<ParameterMapping>(boundSql.getParameterMappings());
        // Added after the original mappings, offset then rows, so they line up with the two
        // placeholders appended at the end of the SQL.
        mappings.add(new ParameterMapping.Builder(configuration, "_pageOffset", Integer.class).build());
        mappings.add(new ParameterMapping.Builder(configuration, "_pageRows", Integer.class).build());
        BoundSql pageSql = copy(configuration, boundSql, boundSql.getSql() + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", mappings, parameter);
        // These are set as additional parameters because they are not properties of the query
        // parameter. Offset is (page - 1) * rows; for example, page 3 with 20 rows skips 40 and
        // fetches 20.
        pageSql.setAdditionalParameter("_pageOffset", (page.getPage() - 1) * page.getRows());
        pageSql.setAdditionalParameter("_pageRows", page.getRows());
        // The cache key is built from the paged BoundSql, so different pages are cached apart. The
        // six-argument query used here is not matched by this plugin's four-argument signature.
        List<?> rows = executor.query(ms, parameter, RowBounds.DEFAULT, (ResultHandler<?>) invocation.getArgs()[3],
                executor.createCacheKey(ms, parameter, RowBounds.DEFAULT, pageSql), pageSql);

        Page<Object> result = new Page<Object>(page.getPage(), page.getRows(), total);
        result.addAll(rows);
        return result;
    }

    /** 同样参数(包括动态 SQL 生成的附加参数)的另一条 SQL */
    static BoundSql copy(Configuration configuration, BoundSql boundSql, String sql, List<ParameterMapping> mappings, Object parameter) {
        // A new BoundSql starts without additional parameters, so each one is copied over;
        // otherwise placeholders from foreach or bind could not be resolved.
        BoundSql copy = new BoundSql(configuration, sql, mappings, parameter);
        boundSql.getAdditionalParameters().forEach(copy::setAdditionalParameter);
        return copy;
    }
}
