/*
 * Declares the operations on import history records: lookup by id, insert, update, deletion by
 * entity or id, a full list, a filtered paged query, and batch deletion that also removes each
 * record's stored file.
 */
package ixrano.platform6.modules.system.sysexcelimporthistory.service;

import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.modules.system.sysexcelimporthistory.domain.SysExcelImportHistory;

import java.util.List;
import java.util.Map;

public interface SysExcelImportHistoryService {

    SysExcelImportHistory getSysExcelImportHistoryById(String id);

    void insertSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory);

    void updateSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory) throws Exception;

    void deleteSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory);

    void deleteSysExcelImportHistoryById(String id);

    List<SysExcelImportHistory> getAllList();

    Paging<SysExcelImportHistory> getSysExcelImportHistoryListByPage(Paging<SysExcelImportHistory> page, Map<String, Object> parameter) throws Exception;
    
    
    /**
     * errorFilePath is joined in front of each record's file URL to find the file that is deleted
     * along with the record.
     */
    void deleteSysExcelByIds(String[] ids,String errorFilePath);
}
