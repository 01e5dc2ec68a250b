/*
 * Holds a list of objects and converts it on demand into the field-to-value maps that the export
 * writes.
 */
package ixrano.platform6.core.excel.export.datasource;

import ixrano.platform6.commons.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 导出的对象列表, 每个对象按其属性转为一行(日期为 yyyy-MM-dd HH:mm:ss)
 */
public class DefaultTypeReferenceDataSource<T> {

    private List<T> data = new ArrayList<T>();

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<Map<String, Object>> getRows() {
        // The conversion runs on every call, so changes made to the list after setData appear in
        // the next export. It uses JsonHelper.getInstance(), not the base instance.
        return JsonHelper.getInstance().convertValue(data, new TypeReference<List<Map<String, Object>>>() {
        });
    }
}
