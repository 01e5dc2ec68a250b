/*
 * An export whose rows arrive as a JSON array of objects. setData parses them into maps, and
 * getRows hands them to exportData unchanged.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.commons.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 导出浏览器送来的数据
 */
public class CilentExcelExport extends AbstractExcelExport {

    private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    /** @param data 行的 JSON 数组 */
    public void setData(String data) {
        // Blank data keeps the current rows, so an export that never gets data writes only the
        // title row. Each JSON object becomes one map keyed by its property names.
        if (StringUtils.isNotBlank(data)) {
            rows = JsonHelper.getBaseInstance().readValue(data, new TypeReference<List<Map<String, Object>>>() {
            });
        }
    }

    @Override
    protected List<Map<String, Object>> getRows() {
        return rows;
    }
}
