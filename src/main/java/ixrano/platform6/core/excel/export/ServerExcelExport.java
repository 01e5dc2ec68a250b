/*
 * An export whose rows come from a DefaultTypeReferenceDataSource and are converted to maps only
 * when exportData asks for them.
 */
package ixrano.platform6.core.excel.export;

import ixrano.platform6.core.excel.export.datasource.DefaultTypeReferenceDataSource;

import java.util.List;
import java.util.Map;

/**
 * 导出服务端查询的数据
 */
public class ServerExcelExport extends AbstractExcelExport {

    private DefaultTypeReferenceDataSource<?> exportDataSource;

    public void setExportDataSource(DefaultTypeReferenceDataSource<?> exportDataSource) {
        this.exportDataSource = exportDataSource;
    }

    @Override
    protected List<Map<String, Object>> getRows() {
        // setExportDataSource must be called before exporting, or this throws
        // NullPointerException.
        return exportDataSource.getRows();
    }
}
