/*
 * Wraps one form field value of any type, so readers must cast data to the type they expect.
 */
package ixrano.platform6.api.eform.dto;

import java.io.Serializable;

/**
 * 表单字段的值
 */
public class FieldDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
