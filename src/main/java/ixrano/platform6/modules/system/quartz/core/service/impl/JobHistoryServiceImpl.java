/*
 * Job history service that forwards deletion by job id and paged, filtered lookup straight to a
 * JobHistoryDao; the DAO is injected through the setter and must be set before either call.
 */
package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.JobHistoryDao;
import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.service.JobHistoryService;

/**
 * JobHistoryService的实现
 * 
 */
public class JobHistoryServiceImpl implements JobHistoryService {
    public void deleteByJob(String id) {
        jobHistoryDao.deleteByJob(id);
    }

    /**
     * Page number and size are passed to the DAO unchanged, with no range check here.
     */
    public Pagination<JobHistory> findJobHistorys(JobHistory jobHistoryInfo,int pageNo, int pageSize) {
        return jobHistoryDao.findJobHistorys(jobHistoryInfo, pageNo, pageSize);
    }

	private JobHistoryDao jobHistoryDao;

	public void setJobHistoryDao(JobHistoryDao jobHistoryDao) {
		this.jobHistoryDao = jobHistoryDao;
	}
}
