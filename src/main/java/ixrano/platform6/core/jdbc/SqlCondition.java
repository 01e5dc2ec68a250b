/*
 * Builds a SQL string and its positional parameter list side by side. Each method appends a
 * fragment with ? placeholders, adds the matching values in the same order, and returns this for
 * chaining. Conditions on blank or empty input are dropped, so optional filters can be chained
 * without checks.
 */
package ixrano.platform6.core.jdbc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 拼接查询条件, 值一律作为参数; 空值的条件不拼接
 */
public class SqlCondition {

    private final StringBuilder sql;

    private final List<Object> params = new ArrayList<Object>();

    /**
     * @param sql 以 WHERE 子句结尾的查询, 条件以 AND 追加
     */
    public SqlCondition(String sql, Object... params) {
        this.sql = new StringBuilder(sql);
        // Parameters for placeholders already in the starting sql go first, since every later
        // placeholder is appended after them.
        this.params.addAll(Arrays.asList(params));
    }

    public SqlCondition eq(String column, String value) {
        if (StringUtils.isNotBlank(value)) {
            sql.append(" AND ").append(column).append(" = ?");
            params.add(value);
        }
        return this;
    }

    public SqlCondition in(String column, Collection<String> values) {
        if (values != null && !values.isEmpty()) {
            sql.append(" AND ").append(column).append(" IN (")
                    .append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(")");
            params.addAll(values);
        }
        return this;
    }

    /** 任一列包含 text */
    public SqlCondition like(String text, String... columns) {
        if (StringUtils.isNotBlank(text)) {
            List<String> likes = new ArrayList<String>();
            for (String column : columns) {
                likes.add(column + " LIKE ?");
                // One parameter per column, each the trimmed text wrapped in %. For example, " ab
                // " over columns name and code gives (name LIKE ? OR code LIKE ?) with %ab% twice.
                // Any % or _ in the text still acts as a wildcard.
                params.add("%" + text.trim() + "%");
            }
            sql.append(" AND (").append(String.join(" OR ", likes)).append(")");
        }
        return this;
    }

    /**
     * Appended as is, with no blank check; the caller must pass exactly as many values as the
     * fragment has placeholders.
     */
    public SqlCondition append(String sqlPart, Object... values) {
        sql.append(sqlPart);
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
