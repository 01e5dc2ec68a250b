/*
 * Drives the scheduled-job module through its page controllers, its REST endpoints, the sys_job
 * tables and the Quartz Scheduler held by SchedulerService. Jobs are defined, attached to
 * calendars, started and stopped singly or by group, and run at once, and their histories and log
 * titles are checked. Starting and stopping take effect after the call returns, so tests poll
 * sys_job status and Quartz membership through await. Names come from unique so that a search by
 * name finds only the job a test made. TestJobs supplies the classes, the procedure and the RUNS
 * list that the job types call into.
 */
package ixrano.platform6.modules.system.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.WebAppTestBase;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.db.persister.UploadedJobPersister;
import ixrano.platform6.modules.system.quartz.core.heartbeat.listener.impl.SchedulerStateChangedListenerImpl;
import ixrano.platform6.modules.system.quartz.core.service.SchedulerService;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;

import com.fasterxml.jackson.databind.JsonNode;

public class JobSchedulingTest extends WebAppTestBase {

    private static final String MAINTAIN = "/platform/jobMaintainController/";

    private static final String SCHEDULE = "/platform/jobScheduleController/";

    private static final String CALENDAR = "/platform/jobCalendarController/";

    /**
     * Fires every second, so a started job runs well within the polling window of await.
     */
    private static final String EVERY_SECOND = "0/1 * * * * ?";

    @BeforeClass
    public static void createProcedure() throws Exception {
        // Started here because the SQL that follows needs the application's database before any
        // test runs.
        startWebApp();
        // Registers TEST_PROCEDURE as a Java-backed database function so the sp job type can call
        // TestJobs.procedure.
        jdbc().execute("CREATE ALIAS IF NOT EXISTS TEST_PROCEDURE FOR \"" + TestJobs.class.getName() + ".procedure\"");
        // Target table of the sql-type job in everyTypeRunsOnItsCronWithItsVariables.
        jdbc().execute("CREATE TABLE IF NOT EXISTS TEST_QUARTZ_RUNS (NAME VARCHAR2(50))");
    }

    @Before
    public void signInAsAdministrator() throws Exception {
        // The controller and REST calls below run under this session.
        signIn("admin");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonNode postForm(String path, String... nameValues) throws Exception {
        List<String> form = new ArrayList<String>();
        // Reads the arguments as name/value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are URL-encoded, so names must already be
        // form-safe.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i] + "=" + encode(nameValues[i + 1]));
        }
        HttpResponse<String> response = send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(String.join("&", form))), HttpResponse.BodyHandlers.ofString());
        return JSON.readTree(response.body());
    }

    private static JsonNode rest(String path, String body) throws Exception {
        // The body is sent as given, so a bare id string serves as the body for endpoints that
        // take one value.
        return JSON.readTree(send(request("/rest/api/platform6/quartz/" + path).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)), HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Adds a job through the page's call and returns its id. */
    private static String addJob(String name, String group, String type, String program, String status, String calendarIds,
            String variables) throws Exception {
        // Every job gets the every-second cron. Map.of rejects null values, so callers pass ""
        // when a job has no calendars.
        String job = JSON.writeValueAsString(java.util.Map.of("name", name, "group", group, "type", type, "program", program,
                "cron", EVERY_SECOND, "status", status));
        assertEquals("success", postForm(MAINTAIN + "addJob", "job", job, "jobCalendarIds", calendarIds, "variables", variables)
                .get("flag").asText());
        // Finds the new id by searching for the name and taking the first row, which relies on the
        // name being unique.
        return getJson(MAINTAIN + "loadJobs?page=1&rows=1&searchName=" + encode(name)).get("rows").get(0).get("id").asText();
    }

    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    private static JsonNode job(String id) throws Exception {
        return rest("jobMaintainRest/getJobById/v1", id).get("responseBody");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 times at 100 ms intervals, about 15 seconds, then asserts once more so
        // that a condition that never holds fails the test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean hasStatus(String id, String status) {
        // The tests see S after a stop, R after a start, and C for a job whose cron could not be
        // scheduled.
        return status.equals(jdbc().queryForObject("SELECT status_ FROM sys_job WHERE id_ = ?", String.class, id));
    }

    private static Scheduler scheduler() {
        return SpringFactory.getBean(SchedulerService.class).getScheduler();
    }

    private static boolean inQuartz(String name, String group) {
        try {
            // Wraps the checked exception so the check fits inside BooleanSupplier lambdas.
            return scheduler().checkExists(new JobKey(name, group));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> histories(String id) {
        // COALESCE turns a null message into "", so a clean run reads exactly "S:".
        return jdbc().queryForList("SELECT end_status_ || ':' || COALESCE(message_, '') FROM sys_job_history WHERE job_id_ = ?", String.class, id);
    }

    /** Waits for the log entries whose title contains text and returns their titles by operation. */
    private static Map<String, String> loggedTitles(String text, int count) throws InterruptedException {
        String sql = "SELECT SYSLOG_OP, SYSLOG_TITLE FROM SYS_LOG WHERE SYSLOG_TITLE LIKE ?";
        // Waits for at least count matching rows, because they may appear after the call that
        // causes them has returned.
        await(() -> jdbc().queryForList(sql, "%" + text + "%").size() >= count);
        Map<String, String> titles = new HashMap<String, String>();
        // Keyed by operation, so when two rows share an operation only the last one read survives.
        jdbc().queryForList(sql, "%" + text + "%").forEach(row -> titles.put((String) row.get("SYSLOG_OP"), (String) row.get("SYSLOG_TITLE")));
        return titles;
    }

    @Test
    public void defineJobs() throws Exception {
        assertEquals(2, getJson(MAINTAIN + "loadGroupsRows").get("rows").size());
        String calendar = addCalendar(unique("日历"));
        String name = unique("定义");
        // Created stopped, with one calendar and one numeric variable named count.
        String id = addJob(name, "ixrano.job.defaultGroup", "clazz", TestJobs.class.getName() + "#noArgs", "S", calendar,
                "[{\"name\":\"count\",\"dataType\":\"number\",\"value\":\"1\"}]");
        // Filtering by status S and the unique name must find exactly this job.
        JsonNode list = getJson(MAINTAIN + "loadJobs?page=1&rows=10&searchStatus=S&searchName=" + encode(name));
        assertEquals(1, list.get("total").asInt());
        assertTrue(getJson(MAINTAIN + "loadJobsByGroup?group=ixrano.job.defaultGroup").get("total").asInt() >= 1);
        String page = get(MAINTAIN + "toUpdateJobJsp?id=" + id).body();
        assertTrue(page.contains(name) && page.contains(calendar));
        assertEquals("count", getJson(MAINTAIN + "findJobVariables?jobId=" + id).get("rows").get(0).get("name").asText());

        String updated = JSON.writeValueAsString(java.util.Map.of("id", id, "name", name, "group", "ixrano.job.defaultGroup", "type", "clazz",
                "program", TestJobs.class.getName() + "#noArgs", "cron", EVERY_SECOND, "status", "S", "description", "改过"));
        // The update clears the calendar link and the variables, and the only field it changes is
        // the description.
        assertEquals("success", postForm(MAINTAIN + "updateJob", "job", updated, "jobCalendarIds", "", "variables", "[]").get("flag").asText());
        assertEquals("改过", job(id).get("description").asText());
        assertEquals(0, rest("jobMaintainRest/findJobCalendarToJob/v1", id).get("responseBody").size());
        // dto1 to dto3 carry the page, the rows per page and the search name for the REST paging
        // call.
        assertEquals(1, rest("jobMaintainRest/loadJobsByPage/v1",
                "{\"dto1\":1,\"dto2\":10,\"dto3\":\"" + name + "\",\"dto4\":\"\",\"dto5\":\"\"}").get("responseBody").get("total").asInt());

        assertEquals("success", getJson(MAINTAIN + "deleteJob?id=" + id).get("flag").asText());
        assertEquals(0, getJson(MAINTAIN + "loadJobs?page=1&rows=10&searchName=" + encode(name)).get("total").asInt());
        // Insert, update and delete each leave one log title that names the job.
        Map<String, String> logged = loggedTitles(name, 3);
        assertTrue(logged.get("insert").startsWith("新增名称为【" + name + "】的数据："));
        assertTrue(logged.get("insert").contains("状态为【已停止】") && logged.get("insert").contains("类型为【clazz】"));
        // The update title lists only the changed field, showing the old description as empty.
        assertEquals("修改名称为【" + name + "】的数据：描述由【】修改为【改过】。", logged.get("update"));
        assertEquals("删除名称为【" + name + "】的数据。", logged.get("delete"));
    }

    private static String addCalendar(String name) throws Exception {
        // The add response gives no id, so the calendar is found by name in the full list.
        assertEquals("success", postForm(CALENDAR + "addJobCalendar", "dataVo", "{\"name\":\"" + name + "\"}").get("flag").asText());
        for (JsonNode calendar : getJson(CALENDAR + "loadJobCalendars").get("rows")) {
            if (name.equals(calendar.get("name").asText())) {
                return calendar.get("id").asText();
            }
        }
        // Reached only when the calendar just added is missing from the list.
        throw new AssertionError(name);
    }

    private static void addExcludedDate(String calendar, String date) throws Exception {
        assertEquals("success", postForm(CALENDAR + "addJobCalendarDate", "dataVo",
                "{\"jobCalendarId\":\"" + calendar + "\",\"excludedDate\":\"" + date + "\"}").get("flag").asText());
    }

    @Test
    public void calendarsAndTheirExcludedDates() throws Exception {
        String name = unique("节假日");
        String calendar = addCalendar(name);
        assertEquals(name, getJson(CALENDAR + "getJobCalendar?id=" + calendar).get("jobCalendar").get("name").asText());
        assertEquals("success", postForm(CALENDAR + "updateJobCalendar", "dataVo",
                "{\"id\":\"" + calendar + "\",\"name\":\"" + name + "\",\"description\":\"改\"}").get("flag").asText());
        // findValues gathers every description in the REST list, and one of them must be the new
        // text.
        assertEquals("改", rest("jobCalendarRest/loadJobCalendars/v1", "").get("responseBody").findValues("description").stream()
                .filter(d -> "改".equals(d.asText())).findFirst().get().asText());
        addExcludedDate(calendar, "2030-10-01");
        // The job is linked to the calendar, so deleting the calendar later must drop that link.
        String job = addJob(unique("用日历"), "ixrano.job.defaultGroup", "clazz", TestJobs.class.getName() + "#noArgs", "S", calendar, "[]");
        JsonNode date = getJson(CALENDAR + "loadJobCalendarDates?jobCalenderId=" + calendar).get("rows").get(0);
        assertEquals("success", postForm(CALENDAR + "updateJobCalendarDate", "dataVo", "{\"id\":\"" + date.get("id").asText()
                + "\",\"jobCalendarId\":\"" + calendar + "\",\"excludedDate\":\"2030-10-02\",\"description\":\"国庆\"}").get("flag").asText());
        assertEquals("国庆", getJson(CALENDAR + "loadJobCalendarDates?jobCalenderId=" + calendar).get("rows").get(0).get("description").asText());
        assertEquals("success", getJson(CALENDAR + "deleteJobCalendarDate?id=" + date.get("id").asText()).get("flag").asText());
        assertEquals(0, getJson(CALENDAR + "loadJobCalendarDates?jobCalenderId=" + calendar).get("rows").size());
        assertEquals("success", getJson(CALENDAR + "deleteJobCalendar?id=" + calendar).get("flag").asText());
        // Once the calendar is deleted, the job has no calendars left.
        assertEquals(0, getJson(CALENDAR + "loadJobCalendars?jobId=" + job).get("rows").size());
        getJson(SCHEDULE + "executeStartJob?id=" + job);
        // The job, now without a calendar, must still reach R when started.
        await(() -> hasStatus(job, "R"));
        getJson(SCHEDULE + "executeStopJob?id=" + job);
        Map<String, String> logged = loggedTitles(name, 3);
        assertEquals("修改名称为【" + name + "】的数据：描述由【】修改为【改】。", logged.get("update"));
        assertEquals("删除名称为【" + name + "】的数据。", logged.get("delete"));
        // The date's insert and update titles both contain the old date, so two rows are awaited
        // and the update title is picked.
        String dateUpdate = loggedTitles("2030-10-01", 2).get("update");
        // Dates appear with a 00:00:00 time, and the title names both the date change and the
        // description change.
        assertTrue(dateUpdate, dateUpdate.startsWith("修改排除日期为【2030-10-01 00:00:00】的数据：")
                && dateUpdate.contains("排除日期由【2030-10-01 00:00:00】修改为【2030-10-02 00:00:00】") && dateUpdate.contains("描述由【】修改为【国庆】"));
    }

    @Test
    public void aChangedCalendarReachesTheScheduledJob() throws Exception {
        String calendar = addCalendar(unique("假日"));
        // The calendar already has one excluded day before the job starts running with it.
        addExcludedDate(calendar, "2030-05-01");
        String name = unique("日历任务");
        String id = addJob(name, "ixrano.job.defaultGroup", "clazz", TestJobs.class.getName() + "#noArgs", "R", calendar, "[]");
        await(() -> hasStatus(id, "R") && inQuartz(name, "ixrano.job.defaultGroup"));
        // An excluded day added while the job runs must reach the calendar that Quartz already
        // holds.
        addExcludedDate(calendar, "2030-06-01");
        await(() -> hasStatus(id, "R"));
        // The name of the calendar Quartz uses is read from the job's first trigger.
        String calendarName = scheduler().getTrigger(scheduler().getTriggersOfJob(new JobKey(name, "ixrano.job.defaultGroup")).get(0).getKey())
                .getCalendarName();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Parse or lookup errors count as "not yet", so polling continues until the new exclusion
        // shows.
        await(() -> {
            try {
                return !scheduler().getCalendar(calendarName).isTimeIncluded(day.parse("2030-06-01 12:00").getTime());
            } catch (Exception e) {
                return false;
            }
        });
        // The first exclusion is kept, and the day after it stays included.
        assertFalse(scheduler().getCalendar(calendarName).isTimeIncluded(day.parse("2030-05-01 12:00").getTime()));
        assertTrue(scheduler().getCalendar(calendarName).isTimeIncluded(day.parse("2030-05-02 12:00").getTime()));
        getJson(SCHEDULE + "executeStopJob?id=" + id);
        await(() -> hasStatus(id, "S"));
    }

    @Test
    public void startAndStopOneJobOrAGroup() throws Exception {
        String group = unique("测试组");
        String first = unique("组任务");
        String firstId = addJob(first, group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        for (int i = 0; i < 10; i++) { // the group then holds more jobs than one page of ten, second sorting last
            addJob(unique("组任务"), group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        }
        String second = unique("组任务");
        String secondId = addJob(second, group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        // loadJobsByGroup returns all twelve jobs, not a first page of ten.
        assertEquals(12, getJson(MAINTAIN + "loadJobsByGroup?group=" + encode(group)).get("rows").size());
        assertEquals("success", getJson(SCHEDULE + "executeStartJob?id=" + firstId).get("flag").asText());
        await(() -> hasStatus(firstId, "R") && inQuartz(first, group));
        // Starting a running job again reports jobRunning instead of starting it a second time.
        assertEquals("true", getJson(SCHEDULE + "executeStartJob?id=" + firstId).get("jobRunning").asText());
        JsonNode running = rest("jobScheduleRest/executeStartJob/v1", firstId).get("responseBody");
        // The REST start answers flag false with jobRunning true, and the status stays R.
        assertTrue(running.toString(), !running.get("flag").asBoolean() && running.get("jobRunning").asBoolean() && hasStatus(firstId, "R"));
        // Starting the whole group must also schedule second, which lies beyond the first ten.
        assertEquals("success", getJson(SCHEDULE + "executeStartGroupJob?group=" + encode(group)).get("flag").asText());
        await(() -> hasStatus(secondId, "R") && inQuartz(second, group));
        assertEquals("success", getJson(SCHEDULE + "executeStopJob?id=" + firstId).get("flag").asText());
        await(() -> hasStatus(firstId, "S") && !inQuartz(first, group));
        // Stopping a job that is already stopped reports jobStoped as true.
        assertEquals("true", getJson(SCHEDULE + "executeStopJob?id=" + firstId).get("jobStoped").asText());
        assertTrue(rest("jobScheduleRest/executeStopGroupJob/v1", group).get("responseBody").get("flag").asBoolean());
        await(() -> hasStatus(secondId, "S") && !inQuartz(second, group));
    }

    @Test
    public void thePollReadsEveryJobAndSkipsOnesThatFail() throws Exception {
        String group = unique("轮询组");
        List<String> invalid = new ArrayList<String>();
        // Eleven jobs, more than a page of ten, each get an unparsable cron written straight into
        // the table and are then started.
        for (int i = 0; i < 11; i++) {
            invalid.add(addJob("0" + unique("坏"), group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]"));
            jdbc().update("UPDATE sys_job SET cron_ = 'every minute' WHERE id_ = ?", invalid.get(i));
            getJson(SCHEDULE + "executeStartJob?id=" + invalid.get(i));
        }
        String name = unique("好");
        String id = addJob(name, group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        getJson(SCHEDULE + "executeStartJob?id=" + id);
        // The valid job still reaches R and Quartz, even though every job started before it
        // failed.
        await(() -> hasStatus(id, "R") && inQuartz(name, group));
        getJson(SCHEDULE + "executeStopJob?id=" + id);
        for (String bad : invalid) {
            // Each bad job ends in status C and is then deleted so it does not linger.
            assertTrue(hasStatus(bad, "C"));
            getJson(MAINTAIN + "deleteJob?id=" + bad);
        }
    }

    @Test
    public void everyTypeRunsOnItsCronWithItsVariables() throws Exception {
        String group = unique("类型组");
        // count is typed as a number with value 3, while jobId and text are plain strings.
        String variables = "[{\"name\":\"count\",\"dataType\":\"number\",\"value\":\"3\"},{\"name\":\"jobId\",\"value\":\"x\"},"
                + "{\"name\":\"text\",\"value\":\"你好\"}]";
        // The jar is stored through the persister bean, and its id is kept so its removal can be
        // checked at the end.
        String jar = ((UploadedJobPersister) SpringFactory.getBean("ixrano.quartz.uploadedJobPersister")).save(jobJar());
        List<String> ids = new ArrayList<String>();
        ids.add(addJob(unique("clazz"), group, "clazz", TestJobs.class.getName() + "#withVariables", "R", "", variables));
        ids.add(addJob(unique("quartzClazz"), group, "quartzClazz", TestJobs.QuartzJob.class.getName(), "R", "", variables));
        ids.add(addJob(unique("sql"), group, "sql", "INSERT INTO TEST_QUARTZ_RUNS (NAME) VALUES ('sql')", "R", "", "[]"));
        ids.add(addJob(unique("spring"), group, "spring", "testBusinessJob#run", "R", "", variables));
        ids.add(addJob(unique("sp"), group, "sp", "TEST_PROCEDURE(text)", "R", "", variables));
        // ixrano.jartest.JarJob exists only in the saved jar.
        ids.add(addJob(unique("jar"), group, "jar", "ixrano.jartest.JarJob#run", "R", "", variables));
        for (String id : ids) {
            // A run counts as done once a history row reads "S:" and last_state_ is S.
            await(() -> histories(id).contains("S:") && "S".equals(jdbc().queryForObject("SELECT last_state_ FROM sys_job WHERE id_ = ?", String.class, id)));
        }
        // The clazz entry carries count 3 and the job's own id, not the x given as the jobId
        // variable.
        assertTrue(TestJobs.RUNS.contains("clazz:3:" + ids.get(0)));
        assertTrue(TestJobs.RUNS.contains("quartzClazz:3"));
        assertTrue(jdbc().queryForObject("SELECT COUNT(*) FROM TEST_QUARTZ_RUNS", Integer.class) > 0);
        assertTrue(TestJobs.RUNS.contains("spring:3"));
        // The sp job passed the text variable into TEST_PROCEDURE.
        assertTrue(TestJobs.RUNS.contains("sp:你好"));
        // The jar job leaves no RUNS entry, so it reports through a system property instead.
        assertEquals("3", System.getProperty("ixrano.jarJob"));
        getJson(SCHEDULE + "executeStopGroupJob?group=" + encode(group));
        for (String id : ids) {
            await(() -> hasStatus(id, "S"));
        }
        // Deleting the jar job, the sixth id, also deletes its row in sys_job_jar.
        assertEquals("success", getJson(MAINTAIN + "deleteJob?id=" + ids.get(5)).get("flag").asText());
        assertEquals(0, jdbc().queryForList("SELECT id_ FROM sys_job_jar WHERE id_ = ?", jar).size());
    }

    /** A jar, not on the program's class path, whose job class comes after a helper class. */
    private static byte[] jobJar() throws Exception {
        // Compiling needs a JDK: ToolProvider returns null when no compiler is present, and a
        // nonzero result fails the assertion.
        Path dir = Files.createTempDirectory("jarjob");
        Path source = dir.resolve("JarJob.java");
        Files.writeString(source, "package ixrano.jartest; class AHelper {} public class JarJob { public void run(java.util.Map<String, Object> v) {"
                + " System.setProperty(\"ixrano.jarJob\", String.valueOf(v.get(\"count\"))); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            // AHelper is written first so that JarJob is not the jar's first entry; no manifest is
            // written.
            for (String name : new String[] { "AHelper", "JarJob" }) {
                jar.putNextEntry(new JarEntry("ixrano/jartest/" + name + ".class"));
                jar.write(Files.readAllBytes(dir.resolve("ixrano/jartest/" + name + ".class")));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void runNowAndItsHistory() throws Exception {
        String group = unique("立即组");
        String ok = addJob(unique("立即"), group, "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        String failing = addJob(unique("失败"), group, "clazz", TestJobs.class.getName() + "#fail", "S", "", "[]");
        String badSql = addJob(unique("坏SQL"), group, "sql", "DELETE FROM NO_SUCH_TABLE", "S", "", "[]");
        // Run-now finishes before the response returns, so one history row with an empty message
        // exists at once.
        assertEquals("success", getJson(SCHEDULE + "executeRunRightNow?id=" + ok).get("flag").asText());
        assertEquals(List.of("S:"), histories(ok));
        // executeImmediate runs each job in the group: ok gets its second history, while failing
        // and badSql record failures.
        assertEquals("success", getJson(SCHEDULE + "executeImmediate?group=" + encode(group)).get("flag").asText());
        assertEquals(2, histories(ok).size());
        assertEquals("F", job(failing).get("lastState").asText());
        // The failure message holds the exception class and its text.
        assertEquals(List.of("F:java.lang.IllegalStateException:业务失败"), histories(failing));
        assertTrue(histories(badSql).get(0).contains("NO_SUCH_TABLE"));

        // Page 2 with one row per page holds the second of ok's two histories, while total counts
        // both.
        JsonNode page = getJson("/platform/jobHistoryController/loadJobHistories?page=2&rows=1&jobId=" + ok);
        assertEquals(2, page.get("total").asInt());
        assertEquals(1, page.get("rows").size());
        assertEquals(2, rest("jobHistoryRest/loadJobHistoriesByPage/v1", "{\"dto1\":1,\"dto2\":10,\"dto3\":\"" + ok + "\"}")
                .get("responseBody").get("total").asInt());
        // Deleting by job id removes every history of ok.
        assertEquals("success", getJson("/platform/jobHistoryController/executeDeleteJobHistories?jobId=" + ok).get("flag").asText());
        assertEquals(0, histories(ok).size());
    }

    @Test
    public void pickersForBeansAndCron() throws Exception {
        assertTrue(getJson("/platform/beanMethodSelectorController/loadBeans").get("rows").findValuesAsText("name").contains("testBusinessJob"));
        List<String> methods = getJson("/platform/beanMethodSelectorController/loadMethods?beanName=testBusinessJob").get("rows").findValuesAsText("name");
        // The bean picker offers run and ping but leaves out notAJobMethod.
        assertTrue(methods.containsAll(List.of("run", "ping")));
        assertFalse(methods.contains("notAJobMethod"));
        String records = "[{\"type_\":\"01\",\"enabled_\":false},{\"type_\":\"02\",\"value_\":\"0,30,\"},"
                + "{\"type_\":\"11\",\"enabled_\":true,\"value_\":\"0,5\"},{\"type_\":\"21\",\"enabled_\":false},{\"type_\":\"22\",\"value_\":\"8,\"},"
                + "{\"type_\":\"31\",\"enabled_\":true},{\"type_\":\"41\",\"enabled_\":true},{\"type_\":\"50\",\"enabled_\":false}]";
        JsonNode cron = postForm("/platform/cronGeneratorController/executeGenerateCronExpression", "records", records,
                "startTime", "2030-01-01 00:00:00");
        assertEquals("success", cron.get("flag").asText());
        // In Quartz order this means seconds 0 and 30, every fifth minute from 0, hour 8, any day.
        // The first runs after the start time are therefore 08:00:00 and 08:00:30 on the same day.
        assertEquals("0,30 0/5 8 * * ?", cron.get("cronExpr").asText());
        assertTrue(cron.get("executionTimes").asText().startsWith("2030-01-01 08:00:00;2030-01-01 08:00:30;"));
        assertEquals("success", postForm("/platform/cronGeneratorController/isValidCronExpression", "cronExpr", EVERY_SECOND).get("flag").asText());
        // Quartz seconds run from 0 to 59, so 60 is rejected.
        assertEquals("failure", postForm("/platform/cronGeneratorController/isValidCronExpression", "cronExpr", "60 * * * * ?").get("flag").asText());
    }

    @Test
    public void jobsLeftRunningAreScheduledAgainAtStart() throws Exception {
        String name = unique("重启");
        String id = addJob(name, "ixrano.job.defaultGroup", "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        // Marks the job as running in the table only, without scheduling it.
        jdbc().update("UPDATE sys_job SET status_ = 'R' WHERE id_ = ?", id);
        // Calling the listener's beforeStart directly must schedule the job that the table holds
        // as running.
        SpringFactory.getBean(SchedulerStateChangedListenerImpl.class).beforeStart(scheduler());
        await(() -> hasStatus(id, "R") && inQuartz(name, "ixrano.job.defaultGroup"));
        getJson(SCHEDULE + "executeStopJob?id=" + id);
        await(() -> hasStatus(id, "S"));
    }

    @Test
    public void searchTextIsQuotedInTheQuery() throws Exception {
        // The apostrophe and the trailing space must survive into the search and match literally.
        String name = unique("O'Brien ");
        addJob(name, "ixrano.job.defaultGroup", "clazz", TestJobs.class.getName() + "#noArgs", "S", "", "[]");
        assertEquals(name, getJson(MAINTAIN + "loadJobs?page=1&rows=10&searchName=" + encode(name)).get("rows").get(0).get("name").asText());
        // Quotes in the search text are taken as text, so this matches no job rather than every
        // one.
        assertEquals(0, getJson(MAINTAIN + "loadJobs?page=1&rows=10&searchName=" + encode("x' OR '1'='1")).get("total").asInt());
    }
}
