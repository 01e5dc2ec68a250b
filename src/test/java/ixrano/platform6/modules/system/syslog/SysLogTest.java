/*
 * Integration tests for the system log, run by a web application under test. Each test writes
 * entries through one of SysLogUtil's forms: update or insert DTOs, a JPA-annotated entity, an
 * e-form map, or a plain module operation. Because entries are written asynchronously, each test
 * then polls SYS_LOG until its row appears. Other tests drive the page and REST endpoints for
 * paging, role-based log types, Excel exports, archiving and counts. Some tests bind a Redis
 * session to the current thread through ContextCommonHolder's cookie id and reset it to null in
 * finally, so later code on the same thread does not run as that user.
 */
package ixrano.platform6.modules.system.syslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.WebAppTestBase;
import ixrano.platform6.api.eform.dto.EformDomAttr;
import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.properties.PlatformConstant.OpType;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class SysLogTest extends WebAppTestBase {

    private static final String LOG = "/platform/syslog/";

    private static final String REST = "/rest/api/platform6/syslog/SysLog/";

    /**
     * Grid column definitions posted to both exports; they map field names to header titles, which
     * is why the server export's first header is "标题".
     */
    private static final String COLUMNS = "[{\"field\":\"syslogTitle\",\"title\":\"标题\"},{\"field\":\"syslogTime\",\"title\":\"时间\"},"
            + "{\"field\":\"sysApplicationId\",\"title\":\"应用\"}]";

    /** A Hibernate-style entity, logged through the BeanBase forms. */
    @Table(name = "TEST_ENTITY")
    public static class LoggedEntity extends BeanBase {

        private static final long serialVersionUID = 1L;

        @LogField
        @FieldRemark(column = "NAME", field = "name", name = "名称")
        private final String name;

        LoggedEntity(String name) {
            this.name = name;
        }

        @Id
        public String getId() {
            return "E1";
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Every test starts as admin, which can see all four log types; tests that sign in another
     * user change only their own run.
     */
    @Before
    public void signInAsAdministrator() throws Exception {
        signIn("admin");
    }

    /**
     * The nanoTime suffix makes each title unlikely to repeat in the shared table, so a LIKE
     * search finds this test's entry and not an older one.
     */
    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /** Waits for the log written asynchronously whose title contains text. */
    private static Map<String, Object> awaitLog(String text) throws InterruptedException {
        // Polls up to 100 times with 50 ms pauses, about five seconds, then fails; if several rows
        // match, only the first one returned is used.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> rows = jdbc().queryForList("SELECT * FROM SYS_LOG WHERE SYSLOG_TITLE LIKE ?", "%" + text + "%");
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log entry with " + text);
    }

    /**
     * Stores a session under the fixed id "test-session" holding the user, IP and organisation,
     * then points this thread's cookie id at it, so the log reads its user and IP from there; the
     * caller must reset the cookie id afterwards.
     */
    private static void signInInThisThread(String userId, String name) {
        SysUser user = new SysUser();
        user.setId(userId);
        user.setName(name);
        Map<String, Object> session = new HashMap<String, Object>();
        session.put("CURRENT_LOGINUSER", user);
        session.put("CURRENT_IP", "10.1.2.3");
        session.put("CURRENT_ORG_IDENTITY", "ORG_ROOT");
        RedisSessionService.getInstance().saveSession("test-session", session);
        ContextCommonHolder.setCookeMid("test-session");
    }

    @Test
    public void anUpdateIsRecordedWithNamesAndTheUser() throws Exception {
        String name = unique("项目");
        signInInThisThread("U_ZHANG", "张三");
        try {
            SysLogUtil.log4Update(new LoggedItem(name, "3", "U_LI", "D_TECH", "P_ENGINEER", "R_PLATFORM", "1", "新备注"),
                    new LoggedItem(name, "2", "U_ZHANG", "D_OFFICE", "P_MANAGER", "R_USER", "0", "旧备注"));
        } finally {
            // Reset in finally so that a failed log call does not leave this thread bound to
            // U_ZHANG.
            ContextCommonHolder.setCookeMid(null);
        }
        Map<String, Object> log = awaitLog(name);
        // Codes and ids are shown by display name: secret level 2→3 as 一般→重要, and the user,
        // department, position and role ids as names. The note change is absent because that field
        // has no @LogField.
        assertEquals("修改名称为【" + name + "】的数据：密级由【一般】修改为【重要】，负责人由【张三】修改为【李四】，部门由【办公室】修改为【技术部】，"
                + "岗位由【经理】修改为【工程师】，角色由【普通用户】修改为【平台管理员】，状态由【停用】修改为【启用】。", log.get("SYSLOG_TITLE"));
        // The content column holds the same text as the title.
        assertEquals(log.get("SYSLOG_TITLE"), log.get("SYSLOG_CONTENT"));
        assertEquals("测试模块", log.get("SYSLOG_MODULE"));
        assertEquals("U_ZHANG", log.get("SYSLOG_USERNAME"));
        assertEquals("张三", log.get("SYSLOG_USERNAME_ZH"));
        assertEquals("10.1.2.3", log.get("SYSLOG_IP"));
        assertEquals("module_operate", log.get("SYSLOG_TYPE"));
        assertEquals("update", log.get("SYSLOG_OP"));
        assertEquals("success", log.get("SYSLOG_RESULT"));

        // people and places that were not set before
        name = unique("补填");
        // An old value of null shows as empty brackets. Secret level and state are null on both
        // sides and count as unchanged, so they are not reported.
        SysLogUtil.log4Update(new LoggedItem(name, null, "U_LI", "D_TECH", "P_ENGINEER", "R_PLATFORM", null, null),
                new LoggedItem(name, null, null, null, null, null, null, null));
        assertEquals("修改名称为【" + name + "】的数据：负责人由【】修改为【李四】，部门由【】修改为【技术部】，岗位由【】修改为【工程师】，角色由【】修改为【平台管理员】。",
                awaitLog(name).get("SYSLOG_TITLE"));
    }

    @Test
    public void anExpiredSessionLogsAsTheDefaultUser() throws Exception {
        String name = unique("过期");
        // The cookie id has no stored session, so the log falls back to user "1". This is checked
        // both on the current LogBase while the cookie is still set and on the stored row.
        ContextCommonHolder.setCookeMid("expired-session");
        try {
            SysLogUtil.log4Delete(new LoggedItem(name, null, null, null, null, null, null, null));
            assertEquals("1", LogBaseFactory.getLogBase().getSyslogUsername());
        } finally {
            ContextCommonHolder.setCookeMid(null);
        }
        assertEquals("1", awaitLog(name).get("SYSLOG_USERNAME"));
    }

    @Test
    public void everyFormWritesItsEntry() throws Exception {
        String name = unique("新增");
        SysLogUtil.log4Insert(new LoggedItem(name, "1", null, null, null, null, null, "备注"));
        // An insert lists each non-null logged field after the name, so secret level "1" appears
        // as 非密; the note is left out.
        assertEquals("新增名称为【" + name + "】的数据：密级为【非密】。", awaitLog(name).get("SYSLOG_TITLE"));
        name = unique("删除");
        SysLogUtil.log4Delete(new LoggedItem(name, "1", null, null, null, null, null, null));
        assertEquals("删除名称为【" + name + "】的数据。", awaitLog(name).get("SYSLOG_TITLE"));
        name = unique("查看");
        SysLogUtil.log4Query(new LoggedItem(name, null, null, null, null, null, null, null));
        assertEquals("查看名称为【" + name + "】的数据。", awaitLog(name).get("SYSLOG_TITLE"));
        name = unique("实体");
        // A null old value with OpType.insert records the entity, and the given failure result is
        // stored as "failure".
        SysLogUtil.log(new LoggedEntity(name), null, OpType.insert, OpResult.failure);
        Map<String, Object> entity = awaitLog(name);
        assertEquals("TEST_ENTITY", entity.get("SYSLOG_TABLE"));
        assertEquals("E1", entity.get("SYSLOG_FORMID"));
        assertEquals("failure", entity.get("SYSLOG_RESULT"));
        // an e-form record, whose date field has no display format
        name = unique("表单");
        List<EformDomAttr> columns = new ArrayList<EformDomAttr>();
        // Each e-form column is given a name, a database type and a label; the label is what the
        // message shows.
        for (String[] column : new String[][] {{"TITLE", "VARCHAR2", "标题"}, {"DUE", "DATE", "期限"}}) {
            EformDomAttr attr = new EformDomAttr();
            attr.setColName(column[0]);
            attr.setColType(column[1]);
            attr.setColLabel(column[2]);
            columns.add(attr);
        }
        Map<String, FieldDataEntity> data = new HashMap<String, FieldDataEntity>();
        for (String column : new String[] {"TITLE", "DUE"}) {
            // Only TITLE receives data below; DUE keeps an empty FieldDataEntity, and the expected
            // message leaves it out.
            data.put(column, new FieldDataEntity());
        }
        data.get("TITLE").setData(name);
        Map<String, Object> form = new HashMap<String, Object>();
        form.put("data", data);
        form.put("columns", columns);
        SysLogUtil.log(form, null, OpType.insert, OpResult.success);
        assertEquals("新增记录：{标题:‘" + name + "’  ;}", awaitLog(name).get("SYSLOG_TITLE"));
        // For a delete the old record is a plain column-to-value map; the null DUE is left out of
        // the message, whose spacing differs from the insert form.
        Map<String, Object> old = new HashMap<String, Object>();
        old.put("TITLE", name + "删");
        old.put("DUE", null);
        SysLogUtil.log(form, old, OpType.delete, OpResult.success);
        assertEquals("删除记录：{标题: ‘" + name + "删’;}", awaitLog(name + "删").get("SYSLOG_TITLE"));
        name = unique("模块操作");
        // The three-string form takes a module, a title and an operation type, stored in
        // SYSLOG_OP.
        SysLogUtil.log("模块", name, OpType.login);
        assertEquals("login", awaitLog(name).get("SYSLOG_OP"));
    }

    @Test
    public void anOperationTypeSwitchedOffWritesNothing() throws Exception {
        String off = unique("关闭");
        // A system property switches off delete logging; it is cleared in finally so that later
        // deletes, here and in other tests, are logged again.
        System.setProperty("log.delete", "false");
        try {
            SysLogUtil.log4Delete(new LoggedItem(off, null, null, null, null, null, null, null));
        } finally {
            System.clearProperty("log.delete");
        }
        String on = unique("打开");
        SysLogUtil.log4Delete(new LoggedItem(on, null, null, null, null, null, null, null));
        // Waiting for the later entry gives the asynchronous writer time, so the zero count below
        // is less likely to be a write that is only still pending.
        awaitLog(on);
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_LOG WHERE SYSLOG_TITLE LIKE ?", "%" + off + "%").size());
    }

    @Test
    public void unchangedFieldsAndFieldsWithoutLogFieldAreNotReported() throws Exception {
        String name = unique("未变");
        // Secret level is equal on both sides, and the note differs but has no @LogField, so only
        // the state change is reported.
        SysLogUtil.log4Update(new LoggedItem(name, "2", null, null, null, null, "1", "新备注"),
                new LoggedItem(name, "2", null, null, null, null, "0", "旧备注"));
        assertEquals("修改名称为【" + name + "】的数据：状态由【停用】修改为【启用】。", awaitLog(name).get("SYSLOG_TITLE"));
    }

    @Test
    public void pageOpens() throws Exception {
        HttpResponse<String> page = get(LOG + "sysloginfo");
        assertEquals(200, page.statusCode());
        // The page must reference the paging endpoint its script calls.
        assertTrue(page.body().contains("getSysLogDataByPage"));
    }

    @Test
    public void browseAndSearchPageByPage() throws Exception {
        String name = unique("浏览");
        SysLogUtil.log4Insert(new LoggedItem(name, null, null, null, null, null, null, null));
        awaitLog(name);
        // The URL-encoded JSON param filters by title and a start time. The path's "1/-1" gives
        // application 1 and "-1" in place of a table name, which is the entry that
        // getSysLogArchived lists for the current log.
        String param = URLEncoder.encode("{\"syslogTitle\":\"" + name + "\",\"syslogTimeBegin\":\"2000-01-01 00:00:00\"}", StandardCharsets.UTF_8);
        JsonNode found = getJson(LOG + "getSysLogDataByPage/1/-1?page=1&rows=10&param=" + param);
        assertEquals(1, found.get("total").asInt());
        // The stored op "insert" comes back rendered as 新增.
        assertEquals("新增", found.get("rows").get(0).get("syslogOp").asText());
        JsonNode second = getJson(LOG + "getSysLogDataByPage/1/-1?page=2&rows=1");
        assertEquals(1, second.get("rows").size());
        assertTrue(second.get("total").asInt() > 1);
        JsonNode other = getJson(LOG + "getSysLogDataByPage/2/-1?page=1&rows=5");
        assertTrue(other.get("total").asInt() > 0);
        // Browsing application 2 itself writes query entries, as the search below shows, so its
        // list is not empty and its first row is a 查询.
        assertEquals("查询", other.get("rows").get(0).get("syslogOp").asText());
        String search = unique("应用二");
        getJson(LOG + "getSysLogDataByPage/2/-1?page=1&rows=5&param=" + URLEncoder.encode("{\"syslogTitle\":\"" + search + "\"}", StandardCharsets.UTF_8));
        // The search text lands in the title of a new entry written under application 2.
        assertEquals("2", awaitLog(search).get("SYS_APPLICATION_ID"));
    }

    @Test
    public void aPageThatNoQueryUsedDoesNotCutLaterQueries() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two archive records for application 5 let the list below show whether it was cut to
            // a single row.
            jdbc().update("INSERT INTO SYS_LOG_ARCHIVED (ID, ARCHIVE_DATE, ARCHIVE_TABLE_NAME, SYS_APP_ID) VALUES (?, CURRENT_TIMESTAMP, ?, '5')",
                    unique("A"), "SYS_LOG_5_" + i);
        }
        signIn("zhangsan");
        for (int i = 0; i < 40; i++) {
            // zhangsan has no log types, so each paging request returns a total of 0. The
            // archived-list requests that follow must still return both rows, not a page of one
            // left over from these requests.
            assertEquals(0, getJson(LOG + "getSysLogDataByPage/1/-1?page=1&rows=1").get("total").asInt());
        }
        for (int i = 0; i < 40; i++) {
            assertEquals(2, rest("GET", "sysLogArchivedList/5/v1", null).get("responseBody").size());
        }
    }

    private static Set<String> logTypes() throws Exception {
        Set<String> codes = new HashSet<String>();
        // Collects the lookup codes of the log types the current user may see.
        getJson(LOG + "initSysLogType").forEach(type -> codes.add(type.get("lookupCode").asText()));
        return codes;
    }

    @Test
    public void rolesDecideTheLogTypes() throws Exception {
        // admin sees four types, secadmin two, and zhangsan only "no_right". The rows secadmin
        // reads carry only its two type labels, and zhangsan's read finds nothing.
        assertEquals(Set.of("module_operate", "system_manage", "safety_audit", "safety_manage"), logTypes());
        signIn("secadmin");
        assertEquals(Set.of("system_manage", "safety_audit"), logTypes());
        for (JsonNode row : getJson(LOG + "getSysLogDataByPage/1/-1?page=1&rows=100").get("rows")) {
            assertTrue(Set.of("系统管理", "安全审计").contains(row.get("syslogType").asText()));
        }
        signIn("zhangsan");
        assertEquals(Set.of("no_right"), logTypes());
        assertEquals(0, getJson(LOG + "getSysLogDataByPage/1/-1?page=1&rows=10").get("total").asInt());
    }

    @Test
    public void exportsGiveWorkbooks() throws Exception {
        // The client export posts both the columns and the rows to write.
        String form = "dataGridFields=" + URLEncoder.encode(COLUMNS, StandardCharsets.UTF_8) + "&datas="
                + URLEncoder.encode("[{\"syslogTitle\":\"客户端\",\"syslogTime\":0,\"sysApplicationId\":\"2\"}]", StandardCharsets.UTF_8);
        HttpResponse<byte[]> client = send(request(LOG + "exportClient").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)), HttpResponse.BodyHandlers.ofByteArray());
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(client.body())).getSheetAt(0);
        assertEquals("序号", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("客户端", sheet.getRow(1).getCell(1).getStringCellValue());
        // The client sheet puts a 序号 column first, so the title lands in column 1, and application
        // id "2" is shown as 业务应用 in column 3.
        assertEquals("业务应用", sheet.getRow(1).getCell(3).getStringCellValue());

        String columns = "&dataGridFields=" + URLEncoder.encode(COLUMNS, StandardCharsets.UTF_8);
        // With hasRowNum=false there is no number column, so 标题 is the first header. The time
        // column is written as formatted text.
        HttpResponse<byte[]> server = send(request(LOG + "exportServer?hasRowNum=false" + columns), HttpResponse.BodyHandlers.ofByteArray());
        Sheet rows = new HSSFWorkbook(new ByteArrayInputStream(server.body())).getSheetAt(0);
        assertEquals("标题", rows.getRow(0).getCell(0).getStringCellValue());
        assertTrue(rows.getRow(1).getCell(1).getStringCellValue().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // For this large total the answer is a zip archive of workbooks; only the name of its
        // first entry is checked.
        HttpResponse<byte[]> zip = send(request(LOG + "exportServer?total=70000" + columns), HttpResponse.BodyHandlers.ofByteArray());
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            assertEquals("ExportSysLog-from1to200.xls", entries.getNextEntry().getName());
        }
    }

    @Test
    public void archivingRenamesTheCurrentLog() throws Exception {
        String name = unique("归档前");
        SysLogUtil.log4Insert(new LoggedItem(name, null, null, null, null, null, null, null));
        awaitLog(name);
        // Archiving application 1 moves its current entries into a new SYS_LOG_<digits> table.
        // That table is listed first, and the "-1" entry for the current log is listed last.
        assertEquals("success", JSON.readTree(post(LOG + "archiveLog/1").body()).get("flag").asText());
        JsonNode archives = getJson(LOG + "getSysLogArchived?appId=1").get("json");
        String table = archives.get(0).get("archiveTableName").asText();
        assertTrue(table.matches("SYS_LOG_\\d+"));
        assertEquals("-1", archives.get(archives.size() - 1).get("archiveTableName").asText());
        assertEquals(1, jdbc().queryForList("SELECT ID FROM " + table + " WHERE SYSLOG_TITLE = ?",
                "新增名称为【" + name + "】的数据。").size());
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_LOG WHERE SYSLOG_TITLE LIKE ?", "%" + name + "%").size());
        // Passing the archived table's name in the path makes paging read from that table instead
        // of SYS_LOG.
        assertEquals(1, getJson(LOG + "getSysLogDataByPage/1/" + table + "?page=1&rows=1&param="
                + URLEncoder.encode("{\"syslogTitle\":\"" + name + "\"}", StandardCharsets.UTF_8)).get("total").asInt());

        assertEquals("success", JSON.readTree(post(LOG + "archiveLog/2").body()).get("flag").asText());
        assertTrue(getJson(LOG + "getSysLogArchived?appId=2").get("json").get(0).get("archiveTableName").asText().startsWith("SYS_LOG_"));
        JsonNode count = getJson(LOG + "sysLogCount");
        assertEquals(100000, count.get("threshold").asInt());
        // The reported total equals the live row count of SYS_LOG, and the threshold is 100000.
        assertEquals(jdbc().queryForObject("SELECT COUNT(*) FROM SYS_LOG", Integer.class).intValue(), count.get("total").asInt());
    }

    private static JsonNode rest(String method, String path, String body) throws Exception {
        // A null body sends the request with no body; the response is always parsed as JSON, so
        // only JSON answers fit here.
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body);
        return JSON.readTree(send(request(REST + path).header("Content-Type", "application/json").method(method, publisher),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    public void restResourcesAnswerDirectly() throws Exception {
        // dto1 to dto4 are the resource method's arguments in order; here a page of one row is
        // requested.
        JsonNode page = rest("POST", "getPageList/1/-1/v1", "{\"dto1\":\"\",\"dto2\":\"1\",\"dto3\":{\"pageParameter\":{\"page\":1,\"rows\":1}},\"dto4\":false}");
        assertEquals("200", page.get("retCode").asText());
        assertEquals(1, page.get("responseBody").get("result").size());
        assertTrue(page.get("responseBody").get("pageParameter").get("totalCount").asInt() >= 1);
        assertEquals("200", rest("POST", "insertWebserviceLog/2/v1", "{\"dto1\":\"\",\"dto2\":{\"pageParameter\":{\"page\":1,\"rows\":1}},\"dto3\":false}")
                .get("retCode").asText());
        // The body is the raw user id, not JSON.
        assertEquals("safety_audit", rest("POST", "getLogTypeByLoginUserId/v1", "U_SAFE").get("responseBody").get("safety_audit").asText());
        assertTrue(rest("GET", "sysLogCount/v1", null).get("responseBody").isInt());
        assertEquals(1, rest("GET", "insertSysLogArchived/3/SYS_LOG_0/v1", null).get("responseBody").asInt());
        assertEquals("SYS_LOG_0", rest("GET", "sysLogArchivedList/3/v1", null).get("responseBody").get(0).get("archiveTableName").asText());
        // An unknown table name yields retCode "500" with the table name in errorDesc, not an HTTP
        // failure.
        JsonNode failed = rest("POST", "getPageList/1/NO_SUCH_TABLE/v1", "{\"dto1\":\"\",\"dto2\":\"1\",\"dto3\":{\"pageParameter\":{\"page\":1,\"rows\":1}},\"dto4\":false}");
        assertEquals("500", failed.get("retCode").asText());
        assertTrue(failed.get("errorDesc").asText().contains("NO_SUCH_TABLE"));
    }
}
