/*
 * Lets a rewritten SQL string stand in as a MyBatis SqlSource while keeping the original
 * BoundSql's additional parameters. Dynamic elements such as foreach and bind need those
 * parameters to resolve their placeholders.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;

/**
 * 改写后的 sql: 沿用原 BoundSql 的参数映射及附加参数(动态 sql 生成的 foreach、bind 等)
 */
public class BoundStaticSqlSource implements SqlSource {

    private final Configuration configuration;

    private final String sql;

    private final List<ParameterMapping> parameterMappings;

    private final BoundSql boundSql;

    /**
     * @param parameterObject 查询参数, 与 getBoundSql 所得参数相同
     * @param boundSql 原 BoundSql
     */
    public BoundStaticSqlSource(Configuration configuration, String sql, List<ParameterMapping> parameterMappings,
            Object parameterObject, BoundSql boundSql) {
        this.configuration = configuration;
        this.sql = sql;
        this.parameterMappings = parameterMappings;
        this.boundSql = boundSql;
    }

    @Override
    public BoundSql getBoundSql(Object parameterObject) {
        // Delegates to PageInterceptor.copy, so each call builds a fresh BoundSql for the given
        // parameter from the stored SQL and mappings, plus every additional parameter of the
        // original.
        return PageInterceptor.copy(configuration, boundSql, sql, parameterMappings, parameterObject);
    }
}
