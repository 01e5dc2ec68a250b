/*
 * Implements the history service as a transactional Spring bean that hands all persistence to the
 * history DAO. The insert, update and delete methods for history records also write an operation
 * log through SysLogUtil. Lookups go through findUniqueBy on the "id" property. Batch deletion
 * resolves each id, removes the record's file under a directory the caller supplies, and then
 * reuses single-record deletion. Paged queries turn a request parameter map into property filters
 * and always sort newest first.
 */
package ixrano.platform6.modules.system.sysexcelimporthistory.service.impl;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.dao.PropertyFilter;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.service.ServiceBase;
import ixrano.platform6.modules.system.sysexcelimporthistory.dao.SysExcelImportHistoryDao;
import ixrano.platform6.modules.system.sysexcelimporthistory.domain.SysExcelImportHistory;
import ixrano.platform6.modules.system.sysexcelimporthistory.service.SysExcelImportHistoryService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SysExcelImportHistoryServiceImpl extends ServiceBase implements
        SysExcelImportHistoryService {

    Logger log = LoggerFactory.getLogger(SysExcelImportHistoryServiceImpl.class);

    @Autowired(required = true)
    private SysExcelImportHistoryDao sysExcelImportHistoryDao;

    @Override
    public SysExcelImportHistory getSysExcelImportHistoryById(String id) {
        return sysExcelImportHistoryDao.findUniqueBy("id", id);
    }

    @Override
    public void insertSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory) {
        // Any id the caller set is replaced with a fresh one from ComUtil.getId() before saving.
        sysExcelImportHistory.setId(ComUtil.getId());
        sysExcelImportHistoryDao.save(sysExcelImportHistory);
        SysLogUtil.log(sysExcelImportHistory, null, PlatformConstant.OpType.insert, PlatformConstant.OpResult.success);
    }

    @Override
    public void updateSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory) throws Exception {
        // The stored row is loaded and copied into a separate object before it is changed, so the
        // log gets both the new state and the previous one.
        SysExcelImportHistory oldSysExcelImportHistory = sysExcelImportHistoryDao.findUniqueBy("id", sysExcelImportHistory.getId());
        SysExcelImportHistory logSysExcelImportHistory = new SysExcelImportHistory();
        PojoUtil.copyProperties(logSysExcelImportHistory, oldSysExcelImportHistory);
        // The loaded entity is what gets updated, not the argument, so any property PojoUtil does
        // not copy keeps its stored value.
        PojoUtil.copyProperties(oldSysExcelImportHistory, sysExcelImportHistory);
        sysExcelImportHistoryDao.update(oldSysExcelImportHistory);
        SysLogUtil.log(oldSysExcelImportHistory, logSysExcelImportHistory, PlatformConstant.OpType.update, PlatformConstant.OpResult.success);
    }

    @Override
    public void deleteSysExcelImportHistory(SysExcelImportHistory sysExcelImportHistory) {
        // Reloads by id so the DAO and the log both get the stored row, not the object the caller
        // built.
        sysExcelImportHistory = getSysExcelImportHistoryById(sysExcelImportHistory.getId());
        sysExcelImportHistoryDao.delete(sysExcelImportHistory);
        SysLogUtil.log(sysExcelImportHistory, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
    }

    @Override
    public void deleteSysExcelImportHistoryById(String id) {
        SysExcelImportHistory sysExcelImportHistory = sysExcelImportHistoryDao.findUniqueBy("id", id);
        sysExcelImportHistoryDao.delete(sysExcelImportHistory);
        SysLogUtil.log(sysExcelImportHistory, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
    }

	@Override
	public void deleteSysExcelByIds(String[] ids,String errorFilePath) {
		// ids must not be null. Ids that match no stored record are skipped without error.
		for (String s : ids) {
			SysExcelImportHistory sysExcelImportHistory=getSysExcelImportHistoryById(s);
			if(null!=sysExcelImportHistory && null!=sysExcelImportHistory.getId()){
				if(sysExcelImportHistory.getFileUrl()!=null){
					// The path is errorFilePath followed directly by fileUrl, for example "/err/"
					// + "a.xlsx" gives "/err/a.xlsx". No separator is inserted, so the prefix must
					// end with one.
					File file = new File(errorFilePath+sysExcelImportHistory.getFileUrl());
					if (file.exists()) {
						// The boolean result is ignored, so a file that cannot be removed does not
						// stop the record from being deleted.
						file.delete();//删除文件
					}
				}
				// This reloads the record by id, deletes it and logs the deletion.
				deleteSysExcelImportHistory(sysExcelImportHistory);
				SysLogUtil.log(sysExcelImportHistory, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
			} 
		} 
	}
    
    @Override
    public List<SysExcelImportHistory> getAllList() {
        return sysExcelImportHistoryDao.getAll();
    }

    @Override
    public Paging<SysExcelImportHistory> getSysExcelImportHistoryListByPage(Paging<SysExcelImportHistory> page, Map<String, Object> parameter) throws Exception {
        // Each entry in the map becomes one filter. PropertyFilter.buildFromParameterMap decides
        // which keys count and how they are read.
        List<PropertyFilter> filters = PropertyFilter.buildFromParameterMap(parameter);
        //按时间降序排列
        page.setOrder("desc");
        // Any sort the caller set on page is overwritten, so results always come back newest first
        // by creationDate.
        page.setOrderBy("creationDate");
        return sysExcelImportHistoryDao.findPage(page, filters);
    }

    /**
     * These BeanBase overloads do nothing. History records are stored only through the DAO calls
     * above.
     */
    public void insert(BeanBase bean) throws DaoException {
    }

    public void delete(BeanBase bean) throws DaoException {
    }

    public void update(BeanBase bean) throws DaoException {
    }

}
