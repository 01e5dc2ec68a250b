package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;

import java.util.List;

/**
 * 数据访问接口
 *
 */
public interface JobCalendarDao extends GenericDao<JobCalendar> {
    /**
     * 获取JobCalendarDate的Dao
     * @return dao
     */
    JobCalendarDateDao getJobCalendarDateDao();

    /**
     * 查询所有的调度(Job)日历
     * @return 调度日历列表
     */
    List<JobCalendar> list();

}
