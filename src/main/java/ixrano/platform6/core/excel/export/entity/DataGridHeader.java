/*
 * One export column read from the header JSON: field selects the value in each row map, and title
 * is written in the title row.
 */
package ixrano.platform6.core.excel.export.entity;

/**
 * 导出的一列: 字段名及标题
 */
public class DataGridHeader {

    private String field;

    private String title;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
