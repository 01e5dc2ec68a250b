/*
 * Builds the job list query and its count query from optional criteria. Both statements share one
 * WHERE clause, in which each non-blank criterion adds an AND condition. Values are inlined as
 * quoted literals, and build() returns the pair (query, count).
 */
package ixrano.platform6.modules.system.quartz.core.db.sql;

import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * 任务查询语句及其计数语句: 条件为空时不限, 名称为包含匹配; 条件值写成单引号字符串(单引号成对转义)
 */
public class JobQuerySqlBuilder {

    private static final String COLUMNS = "t.id_, t.name_, t.group_, t.program_, t.cron_, t.status_, t.description_, "
            + "t.create_user_, t.create_date_, t.update_user_, t.update_date_, t.type_, t.last_state_";

    private final String id;

    private final String name;

    private final String[] group;

    private final String[] status;

    private final String type;

    public JobQuerySqlBuilder(String id, String name, String[] group, String[] status, String type) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.status = status;
        this.type = type;
    }

    /**
     * @return 查询语句(按状态、名称排序)和计数语句
     */
    public Pair<String, String> build() {
        // "1 = 1" lets every optional condition start with AND.
        StringBuilder where = new StringBuilder(" FROM sys_job t WHERE 1 = 1");
        if (StringUtils.hasText(id)) {
            where.append(" AND t.id_ = ").append(quote(id));
        }
        if (StringUtils.hasText(name)) {
            where.append(" AND t.name_ LIKE ").append(quote("%" + name + "%"));
        }
        in(where, "t.group_", group);
        in(where, "t.status_", status);
        if (StringUtils.hasText(type)) {
            where.append(" AND t.type_ = ").append(quote(type));
        }
        // The count statement reuses the same WHERE clause but has no ORDER BY.
        return new Pair<String, String>("SELECT " + COLUMNS + where + " ORDER BY t.status_, t.name_", "SELECT COUNT(1)" + where);
    }

    private static void in(StringBuilder where, String column, String[] values) {
        List<String> quoted = new ArrayList<String>();
        // Skips blank entries; a null array, or one that is entirely blank, adds no IN condition.
        for (int i = 0; values != null && i < values.length; i++) {
            if (StringUtils.hasText(values[i])) {
                quoted.add(quote(values[i]));
            }
        }
        if (!quoted.isEmpty()) {
            where.append(" AND ").append(column).append(" IN (").append(String.join(", ", quoted)).append(")");
        }
    }

    private static String quote(String value) {
        // Doubles single quotes, so O'Neil becomes 'O''Neil'.
        return "'" + value.replace("'", "''") + "'";
    }
}
