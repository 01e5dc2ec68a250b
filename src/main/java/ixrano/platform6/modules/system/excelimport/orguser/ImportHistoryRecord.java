/*
 * Standalone Spring component that writes one history row per finished Excel import, the same work
 * AbstractExcelImport does for its subclasses, but reached by injection instead of inheritance.
 * generate2Db skips results that carry an exception; otherwise it copies the counts, error-file
 * path and import name, adds the caller's application id, language code and operator name, and
 * inserts the row through the history service.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.core.excel.imp.entity.ExcelImportResult;
import ixrano.platform6.modules.system.sysexcelimporthistory.domain.SysExcelImportHistory;
import ixrano.platform6.modules.system.sysexcelimporthistory.service.SysExcelImportHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 把基本导入生成记录时使用的方法抽出
 */
@Component
public class ImportHistoryRecord {
    @Autowired
    private SysExcelImportHistoryService service;

    public void generate2Db(ExcelImportResult result, String appId, String language, String name) {
        if (result.getException() != null) {
            return;
        }
        SysExcelImportHistory sysExcelImportHistory = new SysExcelImportHistory();
        sysExcelImportHistory.setTotalCount(result.getTotalRecord());
        sysExcelImportHistory.setSuccessCount(result.getSuccessRecord());
        sysExcelImportHistory.setFailCount(result.getFailRecord());
        // Empty stays empty; any other error-file value, null included, passes through unchanged.
        if ("".equals(result.getErrorFile())) {
            sysExcelImportHistory.setFileUrl("");
        } else {
            sysExcelImportHistory.setFileUrl(result.getErrorFile());
        }
        sysExcelImportHistory.setSysLookupName(result.getNameImport());
        sysExcelImportHistory.setSysLanguageCode(language);
        sysExcelImportHistory.setSysApplication(appId);
        sysExcelImportHistory.setOperatorPerson(name);
        this.service.insertSysExcelImportHistory(sysExcelImportHistory);
    }
}
