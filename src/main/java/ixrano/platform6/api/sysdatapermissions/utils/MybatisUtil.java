/*
 * Static helpers for the data-permission code's work with MyBatis statements; they share no state.
 * getMapperName turns a MappedStatement resource string into a bare file name. getSql writes a
 * prepared SQL string out with its bound parameter values inlined, for log output. For each
 * placeholder it finds the value through value and renders it through literal.
 * getNewMappedStatement copies a MappedStatement around a different SqlSource.
 */
package ixrano.platform6.api.sysdatapermissions.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;

/**
 * 数据权限用到的 MyBatis 工具
 */
public final class MybatisUtil {

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private MybatisUtil() {
    }

    /**
     * @param resource MappedStatement 的来源, 如 "ixrano/x/DocMapper.xml" 或 "file [/x/DocMapper.xml]"
     * @return 文件名, 如 DocMapper.xml
     */
    public static String getMapperName(String resource) {
        // A null resource gives an empty name instead of an exception.
        if (resource == null) {
            return "";
        }
        // A resource that ends in ']' is the bracketed form, so only the text between the last '['
        // and the closing bracket is kept; "file [/x/DocMapper.xml]" gives "/x/DocMapper.xml".
        String path = resource.endsWith("]") ? resource.substring(resource.lastIndexOf('[') + 1, resource.length() - 1) : resource;
        // Cuts after whichever separator, '/' or '\\', comes later. With neither present both
        // indexes are -1, the start is 0 and the whole path is returned, so "DocMapper.xml" stays
        // as it is.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * @param sql 以 boundSql 的参数顺序带 ? 的 sql
     * @return sql 中 ? 依次换为 boundSql 的参数值(字符串、日期加引号), 供日志查看
     */
    public static String getSql(Configuration configuration, BoundSql boundSql, String statementId, String sql) {
        List<ParameterMapping> mappings = boundSql.getParameterMappings();
        StringBuilder filled = new StringBuilder();
        // Tracks whether the scan is inside a single-quoted literal, so a '?' there is copied
        // rather than replaced. An escaped '' flips the flag twice and leaves it unchanged.
        boolean quoted = false;
        int next = 0;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            // Placeholders take mappings strictly in order. Once the mappings run out, any further
            // '?' is copied as it stands.
            if (c == '?' && !quoted && next < mappings.size()) {
                filled.append(literal(value(configuration, boundSql, mappings.get(next++))));
            } else {
                filled.append(c);
            }
        }
        return filled.toString();
    }

    /** ms 的副本, sql 换为 sqlSource 的 */
    public static MappedStatement getNewMappedStatement(MappedStatement ms, SqlSource sqlSource) {
        // A MappedStatement can only be built through its Builder, so each setting is copied over
        // by hand. A setting left out here takes the builder's default in the copy.
        MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), sqlSource, ms.getSqlCommandType())
                .resource(ms.getResource()).fetchSize(ms.getFetchSize()).timeout(ms.getTimeout())
                .statementType(ms.getStatementType()).resultSetType(ms.getResultSetType())
                .parameterMap(ms.getParameterMap()).resultMaps(ms.getResultMaps()).resultOrdered(ms.isResultOrdered())
                .keyGenerator(ms.getKeyGenerator()).databaseId(ms.getDatabaseId()).lang(ms.getLang())
                .cache(ms.getCache()).flushCacheRequired(ms.isFlushCacheRequired()).useCache(ms.isUseCache())
                .dirtySelect(ms.isDirtySelect());
        // Key properties, key columns and result sets are held as arrays, but the builder takes
        // comma-joined strings. Each one is skipped when null, so the builder keeps its default.
        if (ms.getKeyProperties() != null) {
            builder.keyProperty(String.join(",", ms.getKeyProperties()));
        }
        if (ms.getKeyColumns() != null) {
            builder.keyColumn(String.join(",", ms.getKeyColumns()));
        }
        if (ms.getResultSets() != null) {
            builder.resultSets(String.join(",", ms.getResultSets()));
        }
        return builder.build();
    }

    /** 参数值, 取法同 MyBatis 的 DefaultParameterHandler */
    private static Object value(Configuration configuration, BoundSql boundSql, ParameterMapping mapping) {
        String property = mapping.getProperty();
        Object parameter = boundSql.getParameterObject();
        // The order of checks matters. An OUT parameter has no input value. An additional
        // parameter, such as one made by foreach or bind, wins next. A null parameter object, or
        // one with a registered type handler, is itself the value. Otherwise the property is read
        // through a MetaObject.
        if (mapping.getMode() == ParameterMode.OUT) {
            return null;
        } else if (boundSql.hasAdditionalParameter(property)) {
            return boundSql.getAdditionalParameter(property);
        } else if (parameter == null || configuration.getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
            return parameter;
        }
        return configuration.newMetaObject(parameter).getValue(property);
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        // Dates are formatted as yyyy-MM-dd HH:mm:ss and anything else goes through toString.
        // Embedded quotes are then doubled, so O'Neil becomes 'O''Neil'.
        String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
        return "'" + text.replace("'", "''") + "'";
    }
}
