/*
 * Drives the lookup-type and eform-field Excel imports end to end. Each test builds workbook rows
 * and runs them through importExcel, then checks the summary message, the saved database rows, the
 * per-row error messages and the import history. A lookup workbook mixes type rows with value
 * rows, so the tests fix how a value row binds to the last type row above it. They also fix how a
 * failed type causes the values under it to be skipped. The first test ties each import dialog and
 * its downloadable template to the executor that reads it.
 */
package ixrano.platform6.modules.system.excelimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.core.excel.imp.executor.AbstractExecutor;
import ixrano.platform6.core.excel.imp.executor.EformFieldExecutor;
import ixrano.platform6.core.excel.imp.executor.LookupTypeExecutor;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

public class LookupTypeAndEformFieldImportTest extends ExcelImportTestBase {

    private static final String LOOKUP = "syslookuptypeimport/importLookuptype";

    private static final String SKIPPED = "因对应的主数据有误，跳过此行";

    /** A row of the lookup workbook: the type's five cells (or none) and a value's four. */
    private static Object[] row(String type, String name, String code, String codeName, Object order) {
        // A null type blanks every type cell, which makes the row a further value of the type
        // above it. A non-null type, even an empty one, fills the two fixed type cells, so only
        // the type code itself can be wrong.
        return new Object[] {type, name, type == null ? null : "公共", type == null ? null : "有效", null, code, codeName, order, "有效"};
    }

    /** The codes of a lookup type, in display order. */
    private static List<String> codes(String type) {
        // Joining through the type id returns only values bound to the named type. Ordering by
        // DISPLAY_ORDER lets callers compare against the order the rows gave.
        return jdbc().queryForList("SELECT l.LOOKUP_CODE FROM SYS_LOOKUP l JOIN SYS_LOOKUP_TYPE t ON t.ID = l.SYS_LOOKUP_TYPE_ID"
                + " WHERE t.LOOKUP_TYPE = ? ORDER BY l.DISPLAY_ORDER", String.class, type);
    }

    private static int historyRows(String file) {
        // Each finished import should leave exactly one history row, keyed by the stored file
        // name.
        return jdbc().queryForObject("SELECT COUNT(*) FROM SYS_EXCEL_IMPORT_HISTORY WHERE FILE_URL = ?", Integer.class, file);
    }

    @Test
    public void bothImportDialogsOpenAndOfferTheirTemplates() throws Exception {
        // Each entry pairs an import name with the template path its dialog must reference, and
        // with an executor whose field list sets the template's column count.
        Object[][] kinds = {{"importLookupType", "platform/syslookuptypeimport/importLookuptype", new LookupTypeExecutor("")},
            {"importEformfieldInfo", "platform/eformfield/importfield", new EformFieldExecutor("")}};
        for (Object[] kind : kinds) {
            assertTrue(get(EXCEL + "excelimport/" + kind[0] + "/xls").body().contains("data-path=\"" + kind[1] + "\""));
            HttpResponse<byte[]> template = send(request(EXCEL + "templateDown?fileName=" + kind[0] + ".xls"),
                    HttpResponse.BodyHandlers.ofByteArray());
            try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(template.body()))) {
                // getLastCellNum is one past the last cell index, so it equals the header row's
                // column count. A template column with no matching executor field fails here.
                assertEquals(((AbstractExecutor) kind[2]).getFields().size(), workbook.getSheetAt(0).getRow(0).getLastCellNum());
            }
        }
    }

    @Test
    public void importLookupTypesWithTheirValues() throws Exception {
        String type = unique("T");
        // The third argument supplies the application id that is checked below as "2". Of the five
        // rows only R and G are complete.
        Imported imported = importExcel(LOOKUP, false, "2", row(type, "颜色", "R", "红", 1), row(null, null, "G", "绿", 2),
                row(null, null, "", "蓝", 3), row(null, null, "B", "", 4), row(null, null, "W", "白", null));
        // Three rows fail: the blank code, the blank name, and W with no display order.
        assertEquals("通用代码导入完成：共 5 条，成功 2 条，失败 3 条", imported.msg);
        Map<String, Object> saved = jdbc().queryForMap("SELECT * FROM SYS_LOOKUP_TYPE WHERE LOOKUP_TYPE = ?", type);
        // The two fixed type cells are stored as "1" in USAGE_MODIFIER and VALID_FLAG.
        assertEquals(Arrays.asList("颜色", "2", "1", "1"), Arrays.asList(saved.get("LOOKUP_TYPE_NAME"), saved.get("SYS_APPLICATION_ID"),
                saved.get("USAGE_MODIFIER"), saved.get("VALID_FLAG")));
        assertEquals(Arrays.asList("R", "G"), codes(type));
        List<List<String>> errors = errorRows(imported);
        // The checks start at index 1, and indices 1 to 3 follow the failed rows in sheet order.
        assertEquals("代码编码不能为空!", message(errors.get(1)));
        assertEquals("代码名称不能为空!", message(errors.get(2)));
        assertEquals("显示顺序不能为空!", message(errors.get(3)));
        assertEquals(1, historyRows(imported.fileId + ".xls"));
    }

    @Test
    public void theValuesOfAFailedTypeAreSkippedNotAttachedToTheTypeBefore() throws Exception {
        String type = unique("T");
        // A comes before any type, and PLATFORM_SEX already exists, so A, X and Y have no usable
        // type. The empty-string type fails on its own, and only L is saved.
        Imported imported = importExcel(LOOKUP, true, "", row(null, null, "A", "前", 1), row(type, "尺寸", "L", "大", 1),
                row("PLATFORM_SEX", "已有", "X", "某", 1), row(null, null, "Y", "某二", 2), row("", "无类型", "Z", "某三", 3));
        assertEquals("通用代码导入完成：共 5 条，成功 1 条，失败 4 条", imported.msg);
        assertEquals(Arrays.asList("L"), codes(type));
        // PLATFORM_SEX keeps just its existing codes, so X and Y were attached neither to it nor
        // to the type before it.
        assertEquals(Arrays.asList("1", "2"), codes("PLATFORM_SEX"));
        List<List<String>> errors = errorRows(imported);
        assertEquals(SKIPPED, message(errors.get(1)));
        assertEquals("代码类型已经存在!；" + SKIPPED, message(errors.get(2)));
        assertEquals(SKIPPED, message(errors.get(3)));
        assertEquals("代码类型不能为空！；" + SKIPPED, message(errors.get(4)));
    }

    @Test
    public void aTypeTheLookupServiceRefusesSkipsItsValues() throws Exception {
        String type = unique("T");
        StringBuilder longName = new StringBuilder();
        // Thirty repeats of a nine-character phrase give a 270-character name, and the save of
        // that type is refused.
        for (int i = 0; i < 30; i++) {
            longName.append("很长的代码类型名称");
        }
        Imported imported = importExcel(LOOKUP, false, "", row(type, longName.toString(), "A", "甲", 1), row(null, null, "B", "乙", 2));
        assertEquals("通用代码导入完成：共 2 条，成功 0 条，失败 2 条", imported.msg);
        assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM SYS_LOOKUP_TYPE WHERE LOOKUP_TYPE = ?", Integer.class, type).intValue());
        // Value row B fails only with the skip message, because its type was never stored.
        assertEquals(SKIPPED, message(errorRows(imported).get(2)));
    }

    @Test
    public void importEformTemplateFields() throws Exception {
        String templet = unique("templet");
        // The JSON parameter carries the template id, used below to find the saved field. It also
        // carries the app id, which lands as "2" in both SYS_APPLICATION_ID and SYS_ID.
        Imported imported = importExcel("eformfield/importfield", false, "{\"templetId\":\"" + templet + "\",\"appId\":\"2\"}",
                new Object[] {"USER_NAME", "用户名", "字符", "是", "否", "是", "是", "是", "否", "是", "只选"},
                new Object[] {"", "空名", "字符"}, new Object[] {"drop table x", "危险", "字符"}, new Object[] {"NOTE", "", "大文本"});
        assertEquals("模版导入完成：共 4 条，成功 1 条，失败 3 条", imported.msg);
        Map<String, Object> field = jdbc().queryForMap("SELECT * FROM CBB_TEMPLET_FIELD WHERE TEMPLET_ID = ?", templet);
        // Cell texts are stored as codes: the type cell as VARCHAR2 and the flag cells as Y or N.
        assertEquals(Arrays.asList("USER_NAME", "用户名", "VARCHAR2", "Y", "N", "N", "1", "2", "2"), Arrays.asList(field.get("COL_NAME"),
                field.get("COL_LABEL"), field.get("COL_TYPE"), field.get("COL_IS_DISPLAY"), field.get("COL_IS_MUST"), field.get("COL_IS_DETAIL"),
                field.get("COL_DROPDOWN_TYPE"), field.get("SYS_APPLICATION_ID"), field.get("SYS_ID")));
        List<List<String>> errors = errorRows(imported);
        // The three failing rows cover an empty name, a name with characters the importer rejects,
        // and an empty label, in that order.
        assertEquals(Arrays.asList("字段名为空", "字段名包含非法字符", "字段中文名为空"), Arrays.asList(message(errors.get(1)),
                message(errors.get(2)), message(errors.get(3))));
        assertEquals(1, historyRows(imported.fileId + ".xls"));
    }
}
