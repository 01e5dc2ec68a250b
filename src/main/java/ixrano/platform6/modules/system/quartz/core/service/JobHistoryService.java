/*
 * Reads and removes the run history of tasks, returning history one page at a time.
 */
package ixrano.platform6.modules.system.quartz.core.service;

import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;

/**
 * 任务的运行历史
 */
public interface JobHistoryService {

    void deleteByJob(String id);

    /** 按任务查询运行历史, 结束时间倒序 */
    Pagination<JobHistory> findJobHistorys(JobHistory jobHistoryInfo, int pageNo, int pageSize);
}
