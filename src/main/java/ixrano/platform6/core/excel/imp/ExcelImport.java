/*
 * Runs one spreadsheet import per instance. setExcutor and setInfo must be called before
 * importExcel, and the outcome is read afterwards from getResult. importExcel takes the upload
 * path out of ExcelImportConstans.UPLOAD_FILE, then loads and deletes the file. importSheet reads
 * each row through values and value and passes it to importRow, which delegates to importRecord to
 * build a data map, validate it and save it. Failing rows and their bad columns are collected in
 * two index-aligned lists, which writeErrorFile turns into a workbook.
 */
package ixrano.platform6.core.excel.imp;

import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.core.excel.imp.executor.AbstractExecutor;
import ixrano.platform6.core.excel.imp.inf.Validate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel 导入: 读取 info 中 excelFileId 指定的已上传文件(xls 或 xlsx)的第一个工作表, 第一行为表头,
 * 其后每个非空行按执行器的列成为一条数据(属性名到字符串值, 空单元格为 "", 整数不带小数, 日期为 yyyy-MM-dd),
 * 逐行依次执行全部校验规则, 都通过时交给保存操作; 失败的行连同错误信息写入错误文件目录下与上传文件同名
 * (excelFileId.扩展名)的错误文件
 */
public class ExcelImport {

    /** info 中上传文件id的键 */
    public static final String FILE_ID = "excelFileId";

    private static final Logger LOGGER = LoggerFactory.getLogger(ExcelImport.class);

    /**
     * Supplies the import name, the column-to-property list, the validation rules and the save
     * operation.
     */
    protected AbstractExecutor executor;

    protected Map<String, String> info;

    /**
     * Filled in place while importExcel runs and returned by getResult.
     */
    protected final ExcelImportResult result = new ExcelImportResult();

    public void setExcutor(AbstractExecutor executor) {
        this.executor = executor;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    public ExcelImportResult getResult() {
        return result;
    }

    /**
     * 导入上传的文件并删除它; 文件不存在或无法读取时结果的 exception 为该异常
     */
    public void importExcel() {
        result.setNameImport(executor.getName());
        // remove makes an upload usable only once: a second import with the same id finds no path
        // and reports the file as missing.
        String path = info == null || info.get(FILE_ID) == null ? null : ExcelImportConstans.UPLOAD_FILE.remove(info.get(FILE_ID));
        try {
            if (path == null || !new File(path).isFile()) {
                throw new FileNotFoundException("导入文件不存在，请重新上传");
            }
            File file = new File(path);
            Workbook workbook;
            // The file is deleted once it has been read, even when parsing fails, so an unreadable
            // upload does not stay on disk.
            try (InputStream in = new FileInputStream(file)) {
                workbook = WorkbookFactory.create(in);
            } finally {
                file.delete();
            }
            // try-with-resources closes the parsed workbook whether the sheet import succeeds or
            // throws.
            try (Workbook opened = workbook) {
                // The canonical name is the upload's own file name, which the error file reuses.
                importSheet(opened, file.getCanonicalFile().getName());
            }
        } catch (Exception e) {
            // Every failure, including a missing file, is logged and stored in result instead of
            // being thrown, so callers must check getResult.
            LOGGER.error("导入Excel失败", e);
            result.setException(e);
            result.setMessage(executor.getName() + "失败：" + e.getMessage());
        }
    }

    private void importSheet(Workbook workbook, String fileName) throws Exception {
        Sheet sheet = workbook.getSheetAt(0);
        // Only as many columns as the executor has fields are read, and extra sheet columns are
        // ignored.
        int columns = executor.getFields().size();
        List<List<String>> failed = new ArrayList<List<String>>();
        List<Set<Integer>> failedColumns = new ArrayList<Set<Integer>>();
        int total = 0;
        // The first physical row is treated as the header and skipped. getRow returns null for
        // rows that were never written, and values treats such a row as all empty.
        for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            List<String> values = values(sheet.getRow(r), columns);
            // Rows whose read columns are all empty are not counted, so they count as neither
            // successes nor failures.
            if (isBlank(values, 0, columns)) {
                continue;
            }
            total++;
            Set<Integer> badColumns = new LinkedHashSet<Integer>();
            List<String> messages = importRow(values, badColumns);
            if (!messages.isEmpty()) {
                // Blank messages are removed only after the row already counts as failed, so a
                // failed row can end up with an empty error cell.
                messages.removeIf(m -> m == null || m.isEmpty());
                // The error text is appended after the data columns, so its cell index equals the
                // number of fields.
                values.add(String.join("；", messages));
                failed.add(values);
                failedColumns.add(badColumns);
            }
        }
        result.setTotalRecord(total);
        result.setFailRecord(failed.size());
        // Example: 10 counted rows with 3 failures give 7 successes.
        result.setSuccessRecord(total - failed.size());
        if (!failed.isEmpty()) {
            List<String> header = values(sheet.getRow(sheet.getFirstRowNum()), columns);
            header.add("错误信息");
            // The header goes first in both lists, paired with an empty bad-column set, which
            // keeps the lists aligned by index for writeErrorFile.
            failed.add(0, header);
            failedColumns.add(0, new LinkedHashSet<Integer>());
            // An .xls upload produces an .xls error file, and any other workbook produces .xlsx,
            // matching the extension of the reused file name.
            writeErrorFile(workbook instanceof HSSFWorkbook ? new HSSFWorkbook() : new XSSFWorkbook(), fileName, failed, failedColumns);
            result.setErrorFile(fileName);
        }
        result.setMessage(String.format("%s完成：共 %d 条，成功 %d 条，失败 %d 条", executor.getName(), total,
                result.getSuccessRecord(), result.getFailRecord()));
    }

    /**
     * 导入一行
     *
     * @param badColumns 校验不通过的列
     * @return 错误信息, 成功时为空
     */
    protected List<String> importRow(List<String> values, Set<Integer> badColumns) {
        return importRecord(values, 0, values.size(), badColumns);
    }

    /**
     * 校验并保存 from 至 to(不含)列组成的一条数据; 只执行属于这些列的校验规则
     */
    protected List<String> importRecord(List<String> values, int from, int to, Set<Integer> badColumns) {
        // fields.get(k) names column from + k, so with from 2 and to 5, values 2 to 4 fill fields
        // 2 to 4. to must not exceed the field count.
        List<String> fields = executor.getFields().subList(from, to);
        Map<String, Object> data = new HashMap<String, Object>();
        for (int i = from; i < to; i++) {
            data.put(fields.get(i - from), values.get(i));
        }
        List<String> messages = new ArrayList<String>();
        // Every rule runs even after one fails, so all failing columns in the row are reported and
        // marked.
        for (Validate validate : executor.getValidates()) {
            // Rules for fields outside this range are skipped. A field name that appears twice
            // resolves to its first column in the range.
            int column = fields.indexOf(validate.getField());
            // A true result from validate means the value is invalid, and both the message and the
            // column are then recorded.
            if (column >= 0 && validate.validate(data.get(validate.getField()))) {
                messages.add(validate.getErrorMag());
                badColumns.add(from + column);
            }
        }
        // Saving is attempted only when no rule failed. A save exception turns the row into a
        // failure with the exception's message, but marks no column.
        if (messages.isEmpty()) {
            try {
                executor.getImportOpt().import2Db(data);
            } catch (Exception e) {
                LOGGER.info("导入行失败: {}", e.toString());
                messages.add(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return messages;
    }

    protected static boolean isBlank(List<String> values, int from, int to) {
        for (String value : values.subList(from, to)) {
            // values never returns null entries, and string cells are trimmed, so a cell
            // containing only spaces counts as empty.
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static List<String> values(Row row, int columns) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < columns; i++) {
            // Missing rows and cells read as empty strings, so every list has exactly columns
            // entries.
            values.add(row == null ? "" : value(row.getCell(i)));
        }
        return values;
    }

    private static String value(Cell cell) {
        if (cell == null) {
            return "";
        }
        // For a formula, the result cached in the file is read, and the formula is not
        // recalculated.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
        case STRING:
            return cell.getStringCellValue().trim();
        case NUMERIC:
            if (DateUtil.isCellDateFormatted(cell)) {
                // Date-formatted numbers lose any time of day.
                return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
            }
            // stripTrailingZeros with toPlainString turns 12.0 into 12 and 1.5 into 1.5, and
            // writes 1000.0 as 1000 rather than 1E+3.
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        case BOOLEAN:
            return String.valueOf(cell.getBooleanCellValue());
        default:
            // Blank and error cells, and formulas whose cached result is an error, read as empty.
            return "";
        }
    }

    /** 错误文件: 表头及失败的行, 末列为错误信息, 校验不通过的单元格标红 */
    private void writeErrorFile(Workbook workbook, String fileName, List<List<String>> rows, List<Set<Integer>> badColumns)
            throws Exception {
        // A single style is shared by all bad cells, which stays within the workbook's limit on
        // cell styles.
        CellStyle bad = workbook.createCellStyle();
        bad.setFillForegroundColor(IndexedColors.ROSE.getIndex());
        bad.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        Sheet sheet = workbook.createSheet(executor.getName());
        for (int r = 0; r < rows.size(); r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows.get(r).size(); c++) {
                Cell cell = row.createCell(c);
                cell.setCellValue(rows.get(r).get(c));
                // The indices in each set use the same positions as the data values, so only
                // validated cells are coloured and the message cell never is.
                if (badColumns.get(r).contains(c)) {
                    cell.setCellStyle(bad);
                }
            }
        }
        // The file is written to EXCEL_IMPORT_ERROR_PATH under fileName, replacing any earlier
        // file with that name. The workbook is closed even if writing fails.
        try (OutputStream out = new FileOutputStream(new File(ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH, fileName))) {
            workbook.write(out);
        } finally {
            workbook.close();
        }
    }
}
