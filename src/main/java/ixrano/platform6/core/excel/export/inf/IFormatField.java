package ixrano.platform6.core.excel.export.inf;

import ixrano.platform6.core.excel.export.entity.DataGridHeader;

import java.util.Map;

/**
 * 导出时格式化字段的值
 */
public interface IFormatField {

    /**
     * @param data  一行数据
     * @param field 字段名
     * @return 写入单元格的值
     */
    Object formatField(DataGridHeader header, Map<String, Object> data, String field);
}
