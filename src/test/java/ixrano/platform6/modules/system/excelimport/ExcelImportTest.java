package ixrano.platform6.modules.system.excelimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.core.excel.imp.ExcelImportConstans;
import ixrano.platform6.core.excel.imp.executor.AbstractExecutor;
import ixrano.platform6.core.excel.imp.executor.DeptExecutor;
import ixrano.platform6.core.excel.imp.executor.OrgExecutor;
import ixrano.platform6.core.excel.imp.executor.PositionExecutor;
import ixrano.platform6.core.excel.imp.executor.RoleExecutor;
import ixrano.platform6.core.excel.imp.executor.UserExecutor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class ExcelImportTest extends ExcelImportTestBase {

    private static final String HISTORY = "/platform/excelImportResult/";

    private static Object[] row(Object... cells) {
        return cells;
    }

    private static Map<String, Object> one(String sql, Object... params) {
        return jdbc().queryForMap(sql, params);
    }

    @Test
    public void eachImportDialogOpensAndOffersItsTemplate() throws Exception {
        Object[][] kinds = {{"importDeptInfo", "platform/sysdeptimport/importDept", new DeptExecutor("")},
            {"importOrgInfo", "platform/sysorgimport/importOrg", new OrgExecutor("")},
            {"importNewOrgInfo", "platform/sysorgimport/importNewOrg", new OrgExecutor("")},
            {"importEmployeeInfo", "platform/sysuerimport/importUser", new UserExecutor("")},
            {"importRole", "platform/sysroleimport/importRole", new RoleExecutor("")},
            {"importPosition", "platform/syspositionimport/importPosition", new PositionExecutor("")}};
        for (Object[] kind : kinds) {
            for (String dialog : new String[] {"excelimport/", "excelimportnew/"}) {
                HttpResponse<String> page = get(EXCEL + dialog + kind[0] + "/xls?extPara=%3Cb%3E");
                assertEquals(200, page.statusCode());
                assertTrue(page.body(), page.body().contains("data-path=\"" + kind[1] + "\""));
                assertTrue(page.body().contains("data-ext-param=\"&lt;b&gt;\""));
            }
            HttpResponse<byte[]> template = send(request(EXCEL + "templateDown?fileName=" + kind[0] + ".xls"),
                    HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, template.statusCode());
            try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(template.body()))) {
                assertEquals(kind[0].toString(), ((AbstractExecutor) kind[2]).getFields().size(),
                        workbook.getSheetAt(0).getRow(0).getLastCellNum());
            }
        }
    }

    @Test
    public void importDepartmentsAChildMayNameAParentOfAnEarlierRow() throws Exception {
        String code = unique("d");
        Imported imported = importExcel("sysdeptimport/importDept", false, "",
                row("测试中心", code, "rootDept", "root", 3, "", "业务部门", "有效"),
                row("测试一室", code + "a", code, "root", 1, "2024-01-31", "", "有效"),
                row("", code + "b", code, "root", 2, "", "", "有效"),
                row("重复", "office", "rootDept", "root", 4, "", "", "有效"),
                row("孤儿", code + "c", "nope", "root", 5, "", "", "有效"),
                row("坏日期", code + "d", "rootDept", "root", 6, "2024-02-30", "", "有效"),
                row("", code + "e", "nope", "root", "x", "", "", "有效"));
        assertEquals("导入部门完成：共 7 条，成功 2 条，失败 5 条", imported.msg);
        Map<String, Object> parent = one("SELECT * FROM SYS_DEPT WHERE DEPT_CODE = ?", code);
        assertEquals(Arrays.asList("-1", "ORG_ROOT", "ORG_ROOT", "2", "1", "ceshizhongxin,cszx"), Arrays.asList(parent.get("PARENT_DEPT_ID"),
                parent.get("ORG_ID"), parent.get("ORG_IDENTITY"), parent.get("DEPT_TYPE"), parent.get("VALID_FLAG"), parent.get("DEPT_PINYIN")));
        Map<String, Object> child = one("SELECT d.*, t.DEPT_NAME FROM SYS_DEPT d JOIN SYS_DEPT_TL t ON t.SYS_DEPT_ID = d.ID WHERE d.DEPT_CODE = ?",
                code + "a");
        assertEquals(parent.get("ID"), child.get("PARENT_DEPT_ID"));
        assertEquals("测试一室", child.get("DEPT_NAME"));
        assertEquals(2, ((Number) child.get("DEPT_LEVEL")).intValue());
        assertEquals(2, jdbc().queryForObject("SELECT COUNT(*) FROM SYS_DEPT WHERE DEPT_CODE LIKE ?", Integer.class, code + "%").intValue());
        List<List<String>> errors = errorRows(imported);
        assertEquals(Arrays.asList("", code + "b", code, "root", "2", "", "", "有效", "部门名称不能为空！"), errors.get(1));
        assertEquals("部门编码已经存在！", message(errors.get(2)));
        assertEquals("父部门编码不存在！", message(errors.get(3)));
        assertEquals("工作日历格式不对！格式为【yyyy-MM-dd】", message(errors.get(4)));
        assertEquals("部门名称不能为空！；父部门编码不存在！；部门排序编号不对", message(errors.get(5)));
    }

    @Test
    public void importOrganisations() throws Exception {
        String code = unique("o");
        Imported imported = importExcel("sysorgimport/importOrg", true, "",
                row("新公司", code, "root", 3, "2024-01-01", "描述", "北京", "有效", "是"),
                row("重复", "branch", "root", 1, "", "", "", "有效", "否"));
        assertEquals("导入组织完成：共 2 条，成功 1 条，失败 1 条", imported.msg);
        Map<String, Object> org = one("SELECT o.*, t.ORG_NAME FROM SYS_ORG o JOIN SYS_ORG_TL t ON t.SYS_ORG_ID = o.ID WHERE o.ORG_CODE = ?", code);
        assertEquals(Arrays.asList("新公司", "ORG_ROOT", "ORG_ROOT", "Y", "1", "北京"), Arrays.asList(org.get("ORG_NAME"),
                org.get("PARENT_ORG_ID"), org.get("ORG_IDENTITY"), org.get("IS_MUL_ORG"), org.get("VALID_FLAG"), org.get("ORG_PLACE")));
        assertEquals("组织编码已经存在!", message(errorRows(imported).get(1)));
    }

    @Test
    public void importOrganisationsThroughTheOrganisationService() throws Exception {
        String code = unique("r");
        Imported imported = importExcel("sysorgimport/importNewOrg", false, "",
                row("远程公司", code, "root", 1, "", "", "", "有效", "否"),
                row("远程子公司", code + "a", code, 2, "", "", "", "无效", ""));
        assertEquals("导入组织完成：共 2 条，成功 2 条，失败 0 条", imported.msg);
        String parentId = one("SELECT ID FROM SYS_ORG WHERE ORG_CODE = ?", code).get("ID").toString();
        Map<String, Object> child = one("SELECT * FROM SYS_ORG WHERE ORG_CODE = ?", code + "a");
        assertEquals(Arrays.asList(parentId, "0", "N"), Arrays.asList(child.get("PARENT_ORG_ID"), child.get("VALID_FLAG"), child.get("IS_MUL_ORG")));
    }

    @Test
    public void importUsersWithTheirDeptPositionAndRole() throws Exception {
        String login = unique("u");
        Imported imported = importExcel("sysuerimport/importUser", false, "",
                row(login, "钱七", login, "虚拟用户", 0, "在职", "", "dev", "engineer", "user", "女", "是", "群众", 1, "2020-05-06"),
                row(login + "a", "重复", "admin", "普通用户", 1, "在职", "", "dev", "engineer", "user", "男", "否", "", 2, ""),
                // a role that does not exist, one of another organisation, one of another application only
                row(login + "b", "无角色", login + "b", "普通用户", 1, "在职", "", "dev", "engineer", "nosuch", "男", "否", "", 3, ""),
                row(login + "c", "分公司角色", login + "c", "普通用户", 1, "在职", "", "dev", "engineer", "branch_user", "男", "否", "", 4, ""),
                row(login + "d", "他应用角色", login + "d", "普通用户", 1, "在职", "", "dev", "engineer", "business_user", "男", "否", "", 5, ""));
        assertEquals("用户导入完成：共 5 条，成功 1 条，失败 4 条", imported.msg);
        Map<String, Object> user = one("SELECT * FROM SYS_USER WHERE LOGIN_NAME = ?", login);
        assertEquals(Arrays.asList("钱七", "ORG_ROOT", "1", "1", "2", "1", "3", "qianqi,qq", "2020-05-06"), Arrays.asList(user.get("NAME"),
                user.get("ORG_IDENTITY"), user.get("USER_TYPE"), user.get("STATUS"), user.get("SEX"), user.get("IS_MANAGER"), user.get("POLITY"),
                user.get("USER_PINYIN"), user.get("WORK_DATE")));
        Map<String, Object> dept = one("SELECT * FROM SYS_USER_DEPT_POSITION WHERE USER_ID = ?", user.get("ID"));
        assertEquals(Arrays.asList("D_TECH_DEV", "P_ENGINEER", "1"), Arrays.asList(dept.get("DEPT_ID"), dept.get("POSITION_ID"), dept.get("IS_CHIEF_DEPT")));
        assertEquals("R_USER", one("SELECT ROLE_ID FROM SYS_USER_ROLE WHERE USER_ID = ?", user.get("ID")).get("ROLE_ID"));
        List<List<String>> errors = errorRows(imported);
        assertEquals("用户登录名重复", message(errors.get(1)));
        for (int i = 2; i <= 4; i++) {
            assertEquals("角色编码为空或者不存在！", message(errors.get(i)));
        }
    }

    @Test
    public void importRolesIntoTheApplicationNamed() throws Exception {
        String code = unique("role");
        Imported imported = importExcel("sysroleimport/importRole", false, "2",
                row(code, "测试员", "私有", "有效", 1),
                row("", "空", "公共", "有效", 2),
                row("user", "重复", "公共", "有效", 3));
        assertEquals("角色导入完成：共 3 条，成功 1 条，失败 2 条", imported.msg);
        Map<String, Object> role = one("SELECT * FROM SYS_ROLE WHERE ROLE_CODE = ?", code);
        assertEquals(Arrays.asList("测试员", "2", "1", "2", "1", "ORG_ROOT"), Arrays.asList(role.get("ROLE_NAME"), role.get("SYS_APPLICATION_ID"),
                role.get("ROLE_TYPE"), role.get("USAGE_MODIFIER"), role.get("VALID_FLAG"), role.get("ORG_IDENTITY")));
        List<List<String>> errors = errorRows(imported);
        assertEquals("角色编码不能为空！", message(errors.get(1)));
        // a duplicate after an empty code is still reported as a duplicate
        assertEquals("角色编码已经存在!", message(errors.get(2)));
    }

    @Test
    public void importPositions() throws Exception {
        String code = unique("p");
        Imported imported = importExcel("syspositionimport/importPosition", false, "", row(code, "测试岗", 4), row("manager", "重复", 1));
        assertEquals("导入岗位完成：共 2 条，成功 1 条，失败 1 条", imported.msg);
        Map<String, Object> position = one("SELECT * FROM SYS_POSITION WHERE POSITION_CODE = ?", code);
        assertEquals(Arrays.asList("测试岗", "ORG_ROOT", 4), Arrays.asList(position.get("POSITION_NAME"), position.get("ORG_IDENTITY"),
                ((Number) position.get("ORDER_BY")).intValue()));
        assertEquals("岗位编码已经存在！", message(errorRows(imported).get(1)));
    }

    @Test
    public void historyPagesOpen() throws Exception {
        assertTrue(get(HISTORY + "toManager").body().contains("'allImportResults'"));
        assertTrue(get(HISTORY + "toManagernew").body().contains("'allImportResultsjq'"));
    }

    @Test
    public void historyIsListedWithAndWithoutAFilter() throws Exception {
        Imported imported = importExcel("syspositionimport/importPosition", false, "", row("manager", "重复", 1));
        String file = imported.fileId + ".xls";
        JsonNode found = getJson(HISTORY + "allImportResults?page=1&rows=5&param=" + URLEncoder.encode(
                "{\"fileUrl\":\"" + file + "\",\"operatorPerson\":\"admin\"}", StandardCharsets.UTF_8));
        assertEquals(1, found.get("total").asInt());
        JsonNode row = found.get("rows").get(0);
        assertEquals(Arrays.asList("导入岗位", "1", "0", "1", "1"), Arrays.asList(row.get("SYS_LOOKUP_NAME").asText(), row.get("TOTAL_COUNT").asText(),
                row.get("SUCCESS_COUNT").asText(), row.get("FAIL_COUNT").asText(), row.get("SYS_APPLICATION").asText()));
        int count = jdbc().queryForObject("SELECT COUNT(*) FROM SYS_EXCEL_IMPORT_HISTORY", Integer.class);
        assertEquals(count, getJson(HISTORY + "allImportResults?page=1&rows=2").get("total").asInt());
        JsonNode jq = getJson(HISTORY + "allImportResultsjq?page=1&rows=1");
        assertEquals(Arrays.asList(count, 1, count, 1), Arrays.asList(jq.get("records").asInt(), jq.get("page").asInt(), jq.get("total").asInt(),
                jq.get("rows").size()));
        assertEquals(file, jq.get("rows").get(0).get("FILE_URL").asText());
    }

    @Test
    public void deletingHistoryRemovesItsErrorFile() throws Exception {
        Imported failed = importExcel("syspositionimport/importPosition", false, "", row("manager", "重复", 1));
        importExcel("syspositionimport/importPosition", false, "", row(unique("p"), "好", 1));
        List<String> ids = jdbc().queryForList("SELECT ID FROM SYS_EXCEL_IMPORT_HISTORY ORDER BY CREATION_DATE DESC", String.class).subList(0, 2);
        File errorFile = new File(ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH, failed.fileId + ".xls");
        assertTrue(errorFile.exists());
        assertEquals("success", postForm(HISTORY + "deleteImportResults", "ids", String.join(",", ids)).get("flag").asText());
        assertFalse(errorFile.exists());
        assertTrue(new File(ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH).isDirectory());
        assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM SYS_EXCEL_IMPORT_HISTORY WHERE ID IN (?, ?)", Integer.class,
                ids.get(0), ids.get(1)).intValue());
    }

    @Test
    public void cellsAreReadAsTextIntegersWithoutDecimalsDatesAsYearMonthDayBlankRowsSkipped() throws Exception {
        String code = unique("d");
        Imported imported = importExcel("sysdeptimport/importDept", true, "", row(), row("日期部门", code, "rootDept", "root", 7,
                new GregorianCalendar(2024, 0, 31).getTime(), null, "有效"), row(null, null, ""));
        assertEquals("导入部门完成：共 1 条，成功 1 条，失败 0 条", imported.msg);
        Map<String, Object> dept = one("SELECT * FROM SYS_DEPT WHERE DEPT_CODE = ?", code);
        assertEquals(Arrays.asList("2024-01-31", 7), Arrays.asList(dept.get("WORK_CALENDAR_ID"), ((Number) dept.get("ORDER_BY")).intValue()));
        assertFalse(new File(ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH, imported.fileId + ".xlsx").exists());
    }

    @Test
    public void aRowWhoseSaveFailsFailsAloneWithTheErrorMessage() throws Exception {
        String code = unique("role");
        Imported imported = importExcel("sysroleimport/importRole", false, "", row(code, "坏排序", "公共", "有效", "abc"),
                row(code + "b", "好", "公共", "有效", 2));
        assertEquals("角色导入完成：共 2 条，成功 1 条，失败 1 条", imported.msg);
        assertTrue(message(errorRows(imported).get(1)).contains("abc"));
        assertEquals(1, jdbc().queryForObject("SELECT COUNT(*) FROM SYS_ROLE WHERE ROLE_CODE LIKE ?", Integer.class, code + "%").intValue());
    }

    @Test
    public void aMissingOrUnreadableFileImportsNothingAndLeavesNoHistory() throws Exception {
        int history = jdbc().queryForObject("SELECT COUNT(*) FROM SYS_EXCEL_IMPORT_HISTORY", Integer.class);
        assertEquals("导入部门失败：导入文件不存在，请重新上传", postForm("/platform/sysdeptimport/importDept", "datas",
                "{\"excelFileId\":\"none\"}").get("msg").asText());
        String fileId = unique("bad");
        assertEquals("", upload(fileId, "bad.xls", "not a workbook".getBytes()).body());
        assertTrue(postForm("/platform/sysdeptimport/importDept", "datas", "{\"excelFileId\":\"" + fileId + "\"}").get("msg").asText()
                .startsWith("导入部门失败："));
        assertEquals(history, jdbc().queryForObject("SELECT COUNT(*) FROM SYS_EXCEL_IMPORT_HISTORY", Integer.class).intValue());
    }

    @Test
    public void theUploadTakesOnlyExcelFiles() throws Exception {
        assertEquals("文件名包含非法字符，请检查路径", upload(unique("t"), "a.txt", "text".getBytes()).body());
    }
}
