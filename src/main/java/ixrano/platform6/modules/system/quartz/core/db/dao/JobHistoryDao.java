package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;

/**
 * 调度(Job)历史记录的数据访问接口
 *
 */
public interface JobHistoryDao extends GenericDao<JobHistory> {
    /**
     * The argument is the id of the job whose history is targeted, not the id of a history record.
     */
    void deleteByJob(String jobId);

    /**
     * 查询符合条件的调度(Job)的历史记录
     *
     * @param queryCondition 构建查询条件的Bean
     * @param pageIndex 需要获取的页码(从1开始)
     * @param pageSize 每页条目数,如果小于1，会把所有的数据查询出来
     * @return 调度历史的分页对象
     */
    Pagination<JobHistory> findJobHistorys(JobHistory queryCondition, int pageIndex, int pageSize);
}
