/*
 * One changed field in a log entry: its code name, its Chinese label, and the values before and
 * after, all as strings. It is a plain serializable bean.
 */
package ixrano.platform6.api.syslog.dto;

import java.io.Serializable;

/**
 * 日志中一个字段的新旧值
 */
public class SysLogRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldName;

    private String fieldZhName;

    /**
     * This is a primitive, so an unset record reads false. Its getter uses the get prefix rather
     * than is.
     */
    private boolean explicit;

    private String newValue;

    private String oldValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldZhName() {
        return fieldZhName;
    }

    public void setFieldZhName(String fieldZhName) {
        this.fieldZhName = fieldZhName;
    }

    public boolean getExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }
}
