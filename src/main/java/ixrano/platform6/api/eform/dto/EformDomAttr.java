/*
 * Bean describing one form control: the column it binds, its control and column types, a date
 * format code and its label. Only attribute03 has a coded meaning.
 */
package ixrano.platform6.api.eform.dto;

import java.io.Serializable;

/**
 * 表单控件: 字段名、控件类型、字段类型、日期格式(attribute03: 1 日期时间, 2 日期)及标签
 */
public class EformDomAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colName;

    private String domType;

    private String colType;

    /**
     * Plain string. Values other than the two codes in the class comment are stored without a
     * check.
     */
    private String attribute03;

    private String colLabel;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getDomType() {
        return domType;
    }

    public void setDomType(String domType) {
        this.domType = domType;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    public String getAttribute03() {
        return attribute03;
    }

    public void setAttribute03(String attribute03) {
        this.attribute03 = attribute03;
    }

    public String getColLabel() {
        return colLabel;
    }

    public void setColLabel(String colLabel) {
        this.colLabel = colLabel;
    }
}
