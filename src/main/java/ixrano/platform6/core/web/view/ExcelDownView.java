/*
 * Writes the export under model key export as an Excel .xls attachment named after the export's
 * file name.
 */
package ixrano.platform6.core.web.view;

import ixrano.platform6.core.excel.export.AbstractExcelExport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图 excel.down: 把模型 export 导出为 .xls 下载; 没有 export 时不输出内容
 */
public class ExcelDownView extends DownloadView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        AbstractExcelExport export = (AbstractExcelExport) model.get("export");
        // Without an export, nothing is written and the response stays empty.
        if (export != null) {
            response.setContentType("application/vnd.ms-excel");
            // For example, a file name of report gives report.xls.
            attachment(response, export.getFileName() + ".xls");
            export.exportData().write(response.getOutputStream());
        }
    }
}
