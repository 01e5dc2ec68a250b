/*
 * Tests the data permission interceptor on the test table T_DP_DOC. Rows in SYS_DATA_PERMISSION
 * name a rule type, a mapper and method or a code, a table and a formula; the formula's #{login…}
 * placeholders take the signed-in user's values. Each test inserts rules, binds a signed-in
 * session to its thread, and checks which ids a mapper returns, with or without paging. It also
 * checks the SYS_DATA_PERMISSIONS_LOG audit rows, which are written only while the
 * PLATFORM_V6_DATA_PERMISSION_LOG profile is 'true'. The @After method removes the rules, the
 * audit rows, the profile and the session binding so that tests do not affect one another.
 */
package ixrano.platform6.msystem.sysdatapermissions;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ixrano.platform6.WebAppTestBase;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.syslog.dao.SysLogDao;
import ixrano.platform6.msystem.sysdatapermissions.mapper.DictionaryMapper;
import ixrano.platform6.msystem.sysdatapermissions.mapper.DocMapper;
import ixrano.platform6.msystem.sysdatapermissions.mapper.SysDefineSelectMapper;
import ixrano.platform6.msystem.sysdatapermissions.mapper.ViewMapper;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data permission plug-in, through the program's SqlSessionFactory and business mappers held by the test
 * (under src/test, picked up by the program's mapper scan), over the test table T_DP_DOC.
 */
public class SysDataPermissionsInterceptorTest extends WebAppTestBase {

    private static final List<String> ALL = asList("DOC1", "DOC2", "DOC3", "DOC4");

    private static final String SELECT_ALL = "SELECT ID FROM T_DP_DOC ORDER BY ID";

    private final DocMapper docs = SpringFactory.getBean(DocMapper.class);

    @BeforeClass
    public static void createDocs() {
        // The table is created once per class. Clearing and refilling it keeps exactly four
        // documents: two in D_TECH_DEV under ORG_ROOT, DOC3 in ORG_BRANCH, and DOC4 in D_TECH.
        jdbc().execute("CREATE TABLE IF NOT EXISTS T_DP_DOC (ID VARCHAR2(10), DEPT_ID VARCHAR2(50), CREATED_BY VARCHAR2(50), ORG_IDENTITY VARCHAR2(50))");
        jdbc().update("DELETE FROM T_DP_DOC");
        jdbc().update("INSERT INTO T_DP_DOC VALUES ('DOC1', 'D_TECH_DEV', 'U_LI', 'ORG_ROOT'), ('DOC2', 'D_TECH_DEV', 'U_WANG', 'ORG_ROOT'),"
                + " ('DOC3', 'D_BRANCH', 'U_ZHAO', 'ORG_BRANCH'), ('DOC4', 'D_TECH', 'U_ZHANG', 'ORG_ROOT')");
    }

    @After
    public void clear() {
        ContextCommonHolder.setCookeMid(null);
        jdbc().update("DELETE FROM SYS_DATA_PERMISSION");
        jdbc().update("DELETE FROM SYS_DATA_PERMISSIONS_LOG");
        jdbc().update("DELETE FROM SYS_PROFILE WHERE PROFILE_CODE = 'PLATFORM_V6_DATA_PERMISSION_LOG'");
    }

    /**
     * A null userId makes the rule apply to every user; a rule with a userId is skipped for other
     * users. The id is the type plus nanoTime so that several rules can be inserted in one test.
     */
    private static void rule(String type, String mapper, String method, String code, String table, String formula, String userId) {
        jdbc().update("INSERT INTO SYS_DATA_PERMISSION (ID, RULE_TYPE, MAPPER_NAME, METHOD_NAME, CODE, TABLE_NAME, FORMULA, USER_ID)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", type + System.nanoTime(), type, mapper, method, code, table, formula, userId);
    }

    /** Signs in through the sign-in stand-in and makes this thread run in that signed-in request. */
    private static void signInHere(String loginName) throws Exception {
        HttpResponse<String> response = send(request("/platform/login?loginName=" + loginName), HttpResponse.BodyHandlers.ofString());
        String cookie = response.headers().firstValue("Set-Cookie").get();
        // The session id is the cookie's value, between the first '=' and the first ';'.
        ContextCommonHolder.setCookeMid(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static void auditOn() {
        jdbc().update("INSERT INTO SYS_PROFILE (ID, PROFILE_CODE, PROFILE_VALUE, SYS_APPLICATION_ID) VALUES ('PF_DP_LOG', 'PLATFORM_V6_DATA_PERMISSION_LOG', 'true', '1')");
    }

    private static List<Map<String, Object>> auditRows() {
        // Ordered by creation date, so index 0 is the earliest audited query.
        return jdbc().queryForList("SELECT * FROM SYS_DATA_PERMISSIONS_LOG ORDER BY CREATION_DATE");
    }

    @Test
    public void aRuleLetsTheSignedInUserSeeOnlyTheRowsOfItsDepartment() throws Exception {
        rule("mapper", "DocMapper.xml", "listIds", null, "T_DP_DOC", "DEPT_ID = #{loginDeptId}", null);
        signInHere("lisi");
        // lisi's department is D_TECH_DEV; the formula tests equality, so DOC4 in D_TECH is not
        // included.
        assertEquals(asList("DOC1", "DOC2"), docs.listIds());
        // the paging plug-in pages the rewritten query
        PageHelper.startPage(new PageParameter(2, 1));
        Page<?> page = (Page<?>) docs.listIds();
        assertEquals(asList("DOC2"), page);
        // Page 2 of size 1 returns DOC2, and the total of 2 is counted on the rewritten query, not
        // on all four rows.
        assertEquals(2, page.getTotal());
        signInHere("zhaoliu");
        assertEquals(asList("DOC3"), docs.listIds());
    }

    @Test
    public void withoutARuleForTheUserOrOutsideASignedInRequestEveryRowIsSeen() throws Exception {
        rule("mapper", "DocMapper.xml", "listIds", null, "T_DP_DOC", "CREATED_BY = #{loginUserId}", "U_ZHAO");
        signInHere("lisi");
        // The only rule is for U_ZHAO, and the code NO_RULE has no rule, so lisi sees every row.
        assertEquals(ALL, docs.listIds());
        assertEquals(ALL, docs.selectByCode(params("sql", SELECT_ALL, "code", "NO_RULE")));
        rule("mapper", "DocMapper.xml", "listIds", null, "T_DP_DOC", "1 = 0", null);
        ContextCommonHolder.setCookeMid(null);
        // Even a rule for everyone that matches nothing is not applied once no session is bound to
        // the thread.
        assertEquals(ALL, docs.listIds());
    }

    @Test
    public void aPlatformMappersQueryIsNeverTouched() throws Exception {
        jdbc().update("INSERT INTO SYS_LOG (ID, SYSLOG_TITLE) VALUES ('DP_LOG', 'x')");
        // The rule names the platform's own SysLogDao and would match nothing, yet the row is
        // still found.
        rule("mapper", "SysLogDao.xml", "getSysLogById", null, "SYS_LOG", "1 = 0", null);
        signInHere("lisi");
        assertNotNull(SpringFactory.getBean(SysLogDao.class).getSysLogById("DP_LOG"));
        jdbc().update("DELETE FROM SYS_LOG WHERE ID = 'DP_LOG'");
    }

    @Test
    public void theViewDictionaryPlatformAndCustomSelectsApplyTheirRules() throws Exception {
        rule("eform", null, null, "V_DOC", "T_DP_DOC", "DEPT_ID = #{loginDeptId}", null);
        rule("dictionary", null, null, "DICT_DOC", "T_DP_DOC", "ORG_IDENTITY = #{loginOrgId}", null);
        rule("platformSelect", null, null, "SEL_DOC", "T_DP_DOC", "DEPT_ID = #{loginDeptId}", null);
        rule("customSelect", "DocMapper.xml", "selectByCode", "CUS_DOC", "T_DP_DOC", "CREATED_BY = #{loginUserId}", null);
        signInHere("lisi");
        // The view query's own criteria, which exclude DOC1, are combined with the department
        // rule, leaving DOC2.
        Map<String, Object> view = params("tableName", "T_DP_DOC", "bean", params("viewCode", "V_DOC"), "queryCriteria", " AND ID <> 'DOC1'");
        assertEquals(asList("DOC2"), SpringFactory.getBean(ViewMapper.class).getViewData(view));
        assertEquals(asList("DOC1", "DOC2", "DOC4"),
                SpringFactory.getBean(DictionaryMapper.class).getDictionaryData(params("bean", params("sql", SELECT_ALL, "code", "DICT_DOC"))));
        SysDefineSelectMapper selects = SpringFactory.getBean(SysDefineSelectMapper.class);
        assertEquals("SEL_DOC", selects.searchSysDefineSelectByCode("SEL_DOC"));
        // selectBySql carries no code, yet after the lookup of SEL_DOC it returns only the
        // department's rows.
        assertEquals(asList("DOC1", "DOC2"), selects.selectBySql(params("sql", SELECT_ALL)));
        assertEquals(asList("DOC1"), docs.selectByCode(params("sql", SELECT_ALL, "code", "CUS_DOC")));
    }

    @Test
    public void filteredQueriesAreAuditedWhenTheProfileSaysSo() throws Exception {
        rule("mapper", "DocMapper.xml", "listIds", null, "T_DP_DOC", "DEPT_ID = #{loginDeptId}", null);
        rule("dictionary", null, null, "DICT_DOC", "T_DP_DOC", "ORG_IDENTITY = #{loginOrgId}", null);
        signInHere("lisi");
        docs.listIds();
        SpringFactory.getBean(DictionaryMapper.class).getDictionaryData(params("bean", params("sql", SELECT_ALL, "code", "DICT_DOC")));
        // Rules were applied, but nothing is audited while the profile is absent.
        assertEquals(0, auditRows().size());

        auditOn();
        SpringFactory.getBean(DictionaryMapper.class).getDictionaryData(params("bean", params("sql", SELECT_ALL, "code", "DICT_DOC")));
        List<Map<String, Object>> rows = auditRows();
        assertEquals(1, rows.size());
        assertEquals(asList("U_LI", "DictionaryMapper.xml", "getDictionaryData", "DICT_DOC"), asList(rows.get(0).get("EXECUTOR"),
                rows.get(0).get("MAPPER_NAME"), rows.get(0).get("METHOD"), rows.get(0).get("TABLE_NAME")));
        docs.listIds();
        Map<String, Object> row = auditRows().get(1);
        // BEFORE_SQL is the mapper's query as written, and AFTER_SQL has lisi's department inlined
        // as a quoted literal.
        assertEquals(asList("DocMapper.xml", "listIds", "T_DP_DOC", SELECT_ALL), asList(row.get("MAPPER_NAME"), row.get("METHOD"),
                row.get("TABLE_NAME"), row.get("BEFORE_SQL")));
        assertTrue(row.get("AFTER_SQL").toString(), row.get("AFTER_SQL").toString().contains("DEPT_ID = 'D_TECH_DEV'"));
    }

    @Test
    public void aRuleThatCannotBeAppliedFailsTheQuery() throws Exception {
        rule("customSelect", "DocMapper.xml", "selectByCode", "NOT_READ", "T_OTHER", "1 = 1", null);
        rule("customSelect", "DocMapper.xml", "selectByCode", "BAD", "T_DP_DOC", "NO_SUCH_COLUMN = #{loginUserId}", null);
        auditOn();
        signInHere("lisi");
        // NOT_READ's rule names a table the query does not read, and BAD's formula names an
        // unknown column. Both must throw rather than return unfiltered rows.
        for (String code : new String[] {"NOT_READ", "BAD"}) {
            try {
                docs.selectByCode(params("sql", SELECT_ALL, "code", code));
                fail(code);
            } catch (RuntimeException expected) {
                // fails closed
            }
        }
        // The first audit row belongs to the BAD query and records the database's error.
        assertTrue(auditRows().get(0).get("EXCEPTION_MSG").toString().contains("NO_SUCH_COLUMN"));
    }

    @Test
    public void theSignedInValuesAreQuotedInTheRule() throws Exception {
        rule("mapper", "DocMapper.xml", "listIds", null, "T_DP_DOC", "DEPT_ID = #{loginDeptId}", null);
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("userId", "U_LI");
        // The session's department value contains quotes. Since it is quoted as a literal, it
        // matches no row instead of widening the filter to every row.
        session.put("deptId", "x' OR '1' = '1");
        RedisSessionService.getInstance().saveSession("dp-test-session", session);
        ContextCommonHolder.setCookeMid("dp-test-session");
        assertEquals(asList(), docs.listIds());
    }
}
