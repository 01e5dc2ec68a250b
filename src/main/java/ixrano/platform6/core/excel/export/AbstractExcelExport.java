/*
 * Writes rows into a new .xls workbook. Subclasses supply the rows through getRows, and this class
 * lays out the columns from JSON header definitions set beforehand. exportData drops the
 * unexported columns, writes a title row, then writes one row per data map. A serial-number column
 * can come first, and an optional IFormatField can format each value. The workbook is returned
 * without being written anywhere.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.inf.IFormatField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 把数据按表格列导出为 .xls: 标题行, 每行数据一行, 可带序号列
 */
public abstract class AbstractExcelExport {

    private String fileName;

    private String sheetName = "sheet1";

    private boolean hasRowNum;

    /**
     * Holds field names, not titles, and is matched against DataGridHeader.getField.
     */
    private List<String> unexportColumns = new ArrayList<String>();

    private List<DataGridHeader> dataGridHeaders = new ArrayList<DataGridHeader>();

    private IFormatField formatField;

    /** 要导出的行, 字段名到值 */
    protected abstract List<Map<String, Object>> getRows();

    public Workbook exportData() {
        List<DataGridHeader> columns = new ArrayList<DataGridHeader>();
        for (DataGridHeader header : dataGridHeaders) {
            // Header order is preserved, so the sheet's column order follows the JSON array.
            if (!unexportColumns.contains(header.getField())) {
                columns.add(header);
            }
        }
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet(sheetName);
        // With the serial column, data columns shift right by one, so the first header lands in
        // column 1 instead of 0.
        int first = hasRowNum ? 1 : 0;
        Row title = sheet.createRow(0);
        if (hasRowNum) {
            title.createCell(0).setCellValue("序号");
        }
        for (int c = 0; c < columns.size(); c++) {
            title.createCell(first + c).setCellValue(columns.get(c).getTitle());
        }
        List<Map<String, Object>> rows = getRows();
        for (int r = 0; r < rows.size(); r++) {
            Row row = sheet.createRow(r + 1);
            if (hasRowNum) {
                // Serial numbers start at 1 and equal the sheet row index, because data rows begin
                // under the title row.
                row.createCell(0).setCellValue(r + 1);
            }
            for (int c = 0; c < columns.size(); c++) {
                String field = columns.get(c).getField();
                // When a formatter is set, it decides every cell's value, including fields missing
                // from the row map. Without one, the raw map value is used.
                Object value = formatField == null ? rows.get(r).get(field) : formatField.formatField(columns.get(c), rows.get(r), field);
                // Every value is written as a text cell, so numbers and dates appear as strings,
                // and null gives an empty cell.
                row.createCell(first + c).setCellValue(value == null ? "" : value.toString());
            }
        }
        return workbook;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setHasRowNum(boolean hasRowNum) {
        this.hasRowNum = hasRowNum;
    }

    /** @param unexportColumn 不导出的字段, 以逗号分隔 */
    public void setUnexportColumn(String unexportColumn) {
        // Null becomes an empty list, and split drops empty tokens, so "a,,b" gives [a, b]. Tokens
        // are not trimmed, so "a, b" yields " b", which matches no field.
        this.unexportColumns = Arrays.asList(StringUtils.split(StringUtils.defaultString(unexportColumn), ','));
    }

    /** @param dataGridHeaders 列的 JSON 数组, 如 [{"field":"name","title":"名称"}] */
    public void setDataGridHeaders(String dataGridHeaders) {
        // Blank input keeps the headers already set, which are empty by default.
        if (StringUtils.isNotBlank(dataGridHeaders)) {
            this.dataGridHeaders = JsonHelper.getBaseInstance().readValue(dataGridHeaders, new TypeReference<List<DataGridHeader>>() {
            });
        }
    }

    public void setFormatField(IFormatField formatField) {
        this.formatField = formatField;
    }
}
