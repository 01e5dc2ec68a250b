/*
 * Loads data-permission rules from SYS_DATA_PERMISSION and rewrites SQL so restricted tables are
 * read only through their conditions. Each check method narrows the shared RULES query by rule
 * type and its own keys, and returns maps with tableName and formula in ID order. splicingSql
 * fills the #{...} placeholders in each formula with quoted values from paramMap and joins the
 * formulas of the same table with OR. It then passes the per-table conditions to
 * JsqlparserUtil.filterTables.
 */
package ixrano.platform6.api.sysdatapermissions.impl;

import ixrano.platform6.api.sysdatapermissions.api.SysDataPermissionAPI;
import ixrano.platform6.api.sysdatapermissions.utils.JsqlparserUtil;
import ixrano.platform6.core.jdbc.SqlCondition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据权限规则(SYS_DATA_PERMISSION): 规则按种类(RULE_TYPE)对应 mapper 的查询、表单视图、自定义查询、数据字典或平台自定义查询,
 * 用户id(USER_ID)为空的规则适用于所有用户
 */
@Service
public class SysDataPermissionAPIImpl implements SysDataPermissionAPI {

    /**
     * USER_ID IS NULL makes a rule with no user apply to everyone. The two placeholders take
     * userId and then the rule type.
     */
    private static final String RULES = "SELECT TABLE_NAME, FORMULA FROM SYS_DATA_PERMISSION WHERE (USER_ID IS NULL OR USER_ID = ?) AND RULE_TYPE = ?";

    /** 条件中的 #{loginUserId} 等 */
    private static final Pattern LOGIN_VALUE = Pattern.compile("#\\{(\\w+)\\}");

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<Map<String, String>> checkMapper(String mapperName, String methodName, String userId) {
        return rules(userId, "mapper", " AND MAPPER_NAME = ? AND METHOD_NAME = ?", mapperName, methodName);
    }

    @Override
    public List<Map<String, String>> checkEform(String viewCode, String tableName, String userId) {
        // Compares the table name without regard to case on both sides, while the other checks
        // match their keys exactly.
        return rules(userId, "eform", " AND CODE = ? AND UPPER(TABLE_NAME) = UPPER(?)", viewCode, tableName);
    }

    @Override
    public List<Map<String, String>> checkCustomSelect(String mapperName, String methodName, String code, String userId) {
        return rules(userId, "customSelect", " AND MAPPER_NAME = ? AND METHOD_NAME = ? AND CODE = ?", mapperName, methodName, code);
    }

    @Override
    public List<Map<String, String>> checkDataDictionary(String code, String userId) {
        return rules(userId, "dictionary", " AND CODE = ?", code);
    }

    @Override
    public List<Map<String, String>> checkPlatformSelect(String code, String userId) {
        return rules(userId, "platformSelect", " AND CODE = ?", code);
    }

    @Override
    public String splicingSql(String sql, Map<String, String> paramMap, List<Map<String, String>> formulaList) {
        Map<String, String> conditions = new LinkedHashMap<String, String>();
        for (Map<String, String> formula : formulaList) {
            // Keys are upper-cased, so rules for doc and DOC merge. For example, two DOC rules
            // with formulas a = 1 and b = 2 become (a = 1) OR (b = 2). LinkedHashMap keeps tables
            // in first-seen order.
            conditions.merge(formula.get("tableName").toUpperCase(Locale.ROOT), "(" + fill(formula.get("formula"), paramMap) + ")",
                    (one, other) -> one + " OR " + other);
        }
        try {
            // An empty formulaList gives an empty map, so the query is re-printed through the
            // deparser with no table wrapped.
            return JsqlparserUtil.filterTables(sql, conditions);
        } catch (JSQLParserException e) {
            // A parse error becomes an unchecked IllegalArgumentException, the same type
            // filterTables throws for a table the query does not read.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String splicingSelectSql(Map<String, String> paramMap, List<Map<String, String>> formulaList) {
        // The sql entry of paramMap is the query itself; the same map also supplies the #{...}
        // values.
        return splicingSql(paramMap.get("sql"), paramMap, formulaList);
    }

    private List<Map<String, String>> rules(String userId, String ruleType, String where, Object... values) {
        // ORDER BY ID is appended after the type-specific clause so it stays last. It fixes the
        // rule order and therefore the OR order.
        SqlCondition condition = new SqlCondition(RULES, userId, ruleType).append(where + " ORDER BY ID", values);
        return jdbcTemplate.query(condition.getSql(), (rs, rowNum) -> {
            Map<String, String> rule = new HashMap<String, String>();
            // splicingSql reads these two key names; renaming them breaks it.
            rule.put("tableName", rs.getString("TABLE_NAME"));
            rule.put("formula", rs.getString("FORMULA"));
            return rule;
        }, condition.getParams());
    }

    /** 条件中的 #{key} 换为 paramMap 中该值的字符串常量 */
    private static String fill(String formula, Map<String, String> paramMap) {
        Matcher matcher = LOGIN_VALUE.matcher(formula);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            // A placeholder without a key in paramMap stops the whole rewrite. For example,
            // #{loginRoleId} fails when only the three login keys are given.
            if (!paramMap.containsKey(matcher.group(1))) {
                throw new IllegalArgumentException("unknown " + matcher.group() + " in " + formula);
            }
            String value = paramMap.get(matcher.group(1));
            // The value becomes a SQL string literal with single quotes doubled, so it's becomes
            // 'it''s'. quoteReplacement stops a $ or backslash in the value from acting as a group
            // reference.
            matcher.appendReplacement(filled, Matcher.quoteReplacement("'" + value.replace("'", "''") + "'"));
        }
        // appendTail adds the text after the last placeholder, so a formula without placeholders
        // comes back unchanged.
        return matcher.appendTail(filled).toString();
    }
}
