/*
 * SQL rewriting with JSqlParser for data permissions. filterTables re-prints a parsed SELECT
 * through a SelectDeParser whose table visit swaps each restricted table for a filtered subquery,
 * then checks that every restricted table was met. splicingEformSql finds the plain SELECT that
 * reads a given table, searching inside parentheses and set operations, and returns its WHERE
 * clause. Both compare table names upper-cased with double quotes removed.
 */
package ixrano.platform6.api.sysdatapermissions.utils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

/**
 * 数据权限改写查询用到的 sql 解析(JSqlParser)
 */
public final class JsqlparserUtil {

    private JsqlparserUtil() {
    }

    /**
     * 表单视图的查询条件(queryCriteria)由视图的 sql 查回: 视图 sql 为 "... FROM 表 WHERE 1 = 1 ${queryCriteria}"
     *
     * @param sql 视图的 sql, 参数值已填入
     * @param tableName 视图的主表
     * @return 读主表的查询的 WHERE 条件, 形如 " AND (...)"; 没有条件时为空串
     */
    public static String splicingEformSql(String sql, String tableName) throws JSQLParserException {
        PlainSelect select = selectFrom((Select) CCJSqlParserUtil.parse(sql), tableName);
        // For SELECT * FROM DOC WHERE 1 = 1 AND A = 'x' with table doc, the result is " AND (1 = 1
        // AND A = 'x')". No matching select, or one with no WHERE, gives an empty string.
        return select == null || select.getWhere() == null ? "" : " AND (" + select.getWhere() + ")";
    }

    /**
     * @param conditions 表名(大写) - 该表的行须满足的条件
     * @return sql 中读这些表之处都改为只读满足条件的行: "(SELECT * FROM 表 WHERE 条件) 别名", 别名默认为表名
     * @throws IllegalArgumentException sql 不读其中某个表
     */
    public static String filterTables(String sql, final Map<String, String> conditions) throws JSQLParserException {
        final Set<String> found = new HashSet<String>();
        StringBuilder buffer = new StringBuilder();
        ExpressionDeParser expressionDeParser = new ExpressionDeParser();
        SelectDeParser deParser = new SelectDeParser(expressionDeParser, buffer) {
            @Override
            public void visit(Table table) {
                String name = name(table);
                // A table without a condition is printed unchanged by the parent deparser.
                if (!conditions.containsKey(name)) {
                    super.visit(table);
                    return;
                }
                found.add(name);
                // A table doc with alias d and condition (OWNER = 'u1') becomes (SELECT * FROM doc
                // WHERE (OWNER = 'u1')) d. Without an alias the table name is reused, so
                // references such as doc.ID still resolve. Alias.toString carries its own leading
                // space.
                getBuffer().append("(SELECT * FROM ").append(table.getFullyQualifiedName()).append(" WHERE ")
                        .append(conditions.get(name)).append(")")
                        .append(table.getAlias() == null ? " " + table.getName() : table.getAlias().toString());
            }
        };
        // Both deparsers write into one buffer, and subqueries inside expressions come back to
        // this visitor, so tables in WHERE subqueries are rewritten too.
        expressionDeParser.setSelectVisitor(deParser);
        expressionDeParser.setBuffer(buffer);
        ((Select) CCJSqlParserUtil.parse(sql)).accept(deParser);
        // A condition whose table never appears is an error, so a rule cannot be dropped silently.
        // A table met twice is wrapped each time.
        Set<String> missing = new HashSet<String>(conditions.keySet());
        missing.removeAll(found);
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("the query reads no table " + missing + ": " + sql);
        }
        return buffer.toString();
    }

    /** 查询(含集合运算、括号中的)中 FROM 为 tableName 的 */
    private static PlainSelect selectFrom(Select select, String tableName) {
        if (select instanceof ParenthesedSelect) {
            return selectFrom(((ParenthesedSelect) select).getSelect(), tableName);
        } else if (select instanceof SetOperationList) {
            // The first matching branch of a UNION or other set operation wins, and later branches
            // are not searched.
            for (Select part : ((SetOperationList) select).getSelects()) {
                PlainSelect found = selectFrom(part, tableName);
                if (found != null) {
                    return found;
                }
            }
        } else if (select instanceof PlainSelect) {
            PlainSelect plain = (PlainSelect) select;
            // Checks only the FROM item, not joins. The argument is upper-cased to match what
            // name() returns.
            if (plain.getFromItem() instanceof Table && name((Table) plain.getFromItem()).equals(tableName.toUpperCase(Locale.ROOT))) {
                return plain;
            }
        }
        return null;
    }

    private static String name(Table table) {
        // Both "doc" and Doc give DOC. getName excludes any schema, so s.doc also gives DOC.
        return table.getName().replace("\"", "").toUpperCase(Locale.ROOT);
    }
}
