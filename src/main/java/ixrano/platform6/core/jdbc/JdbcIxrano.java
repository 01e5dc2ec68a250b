/*
 * Spring component wrapping a named-parameter JDBC template. buildDynamicSql appends equality
 * conditions taken from a parameter map. pageForMapJava runs a count query and an offset/fetch
 * query for one page and writes both results back into the given Page. Its sqlResult and queryMap
 * outputs can be passed straight into pageForMapJava.
 */
package ixrano.platform6.core.jdbc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 以命名参数执行的动态条件查询及分页
 */
@Component
public class JdbcIxrano {

    /**
     * Only keys that match this pattern are used, both as column names and as parameter names, so
     * no other key text reaches the SQL string.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    private final NamedParameterJdbcTemplate template;

    @Autowired
    public JdbcIxrano(DataSource dataSource) {
        this.template = new NamedParameterJdbcTemplate(dataSource);
    }

    /**
     * 在 sql 后拼接等值条件: 每个值非空的参数 key 成为 alias.列 = :key, 列名为 key 的大写下划线形式
     * (如 operatorPerson 为 OPERATOR_PERSON); 不是标识符的 key 忽略
     *
     * @param params 可为 null
     * @return sqlResult: 拼接后的 sql; queryMap: 参数
     */
    public Map<String, Object> buildDynamicSql(String sql, Map<String, Object> params, String alias) {
        StringBuilder result = new StringBuilder(sql);
        Map<String, Object> queryMap = new HashMap<String, Object>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                String key = param.getKey();
                // Null or blank values are skipped, so an empty search field adds no condition.
                if (NAME.matcher(key).matches() && param.getValue() != null && !param.getValue().toString().trim().isEmpty()) {
                    // The first accepted key opens a where clause and later keys add "and", so the
                    // given sql must not already have its own where. For example, {deptCode: "D1",
                    // name: ""} with alias t appends " where t.DEPT_CODE = :deptCode".
                    result.append(queryMap.isEmpty() ? " where " : " and ").append(alias).append('.').append(column(key))
                            .append(" = :").append(key);
                    queryMap.put(key, param.getValue());
                }
            }
        }
        Map<String, Object> built = new HashMap<String, Object>();
        built.put("sqlResult", result.toString());
        built.put("queryMap", queryMap);
        return built;
    }

    /**
     * 查询 page 指定的一页, 总行数及本页各行(列名到值)写回 page
     */
    public Page<Map<String, Object>> pageForMapJava(Page<Map<String, Object>> page, String sql, Map<String, Object> params) {
        // Copied so that the paging keys added below do not end up in the caller's map.
        Map<String, Object> values = new HashMap<String, Object>(params);
        page.setEntityCount(template.queryForObject("select count(*) from (" + sql + ") c", values, Long.class));
        // Pages start at 1, and any page below 1 is treated as the first. For example, page 3 with
        // 10 rows gives offset 20.
        values.put("_offset", Math.max(page.getPage() - 1, 0) * page.getRows());
        values.put("_rows", page.getRows());
        // The page query wraps nothing; it appends offset/fetch to the given sql, so the database
        // must accept that syntax.
        List<Map<String, Object>> rows = template.queryForList(sql + " offset :_offset rows fetch next :_rows rows only", values);
        page.setEntities(rows);
        return page;
    }

    private static String column(String key) {
        // Inserts an underscore before each capital that follows a lowercase letter or digit, then
        // uppercases the result. For example, operatorPerson becomes OPERATOR_PERSON and item2Code
        // becomes ITEM2_CODE.
        return key.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
    }
}
