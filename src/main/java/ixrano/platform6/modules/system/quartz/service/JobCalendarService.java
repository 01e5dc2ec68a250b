package ixrano.platform6.modules.system.quartz.service;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;

import java.util.List;

/**
 * Reads and maintains job calendars and their date entries. In the implementation, every write to
 * a calendar or its dates reschedules the jobs with status R that use that calendar. A blank job
 * id in loadJobCalendars returns all calendars, and a blank calendar id in loadJobCalendarDates
 * returns an empty list.
 */
public interface JobCalendarService {
    /**
     * 加载任务的所有日历
     * @param jobId 任务ID
     * @return 任务包含的日历
     */
    List<JobCalendar> loadJobCalendars(String jobId);

    /**
     * 加载日历的所有日期定义
     * @param jobCalenderId 任务日历ID
     * @return 日历设定的日期列表
     */
    List<JobCalendarDate> loadJobCalendarDates(String jobCalenderId);

    /**
     * 获得指定ID的任务日历
     * @param id 任务日历ID
     * @return 日历对象
     */
    JobCalendar getJobCalendar(String id);

    /**
     * 添加任务日历
     * @param jobCalendar 任务日历
     * @throws Exception 异常
     */
    void addJobCalendar(JobCalendar jobCalendar) throws Exception;

    /**
     * 更新任务日历
     * @param jobCalendar 任务日历
     * @throws Exception 异常
     */
    void updateJobCalendar(JobCalendar jobCalendar) throws Exception;

    /**
     * 删除任务日历
     * @param id 任务日历主键
     * @throws Exception 异常
     */
    void deleteJobCalendar(String id) throws Exception;

    /**
     * 获得任务日期定义
     * @param id 任务日期定义主键
     * @return 任务日期定义
     */
    JobCalendarDate getJobCalendarDate(String id);

    /**
     * 添加任务日期定义
     * @param jobCalendarDate 任务日期定义
     * @throws Exception 异常
     */
    void addJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception;

    /**
     * 更新任务日期定义
     * @param jobCalendarDate 任务日期定义
     * @throws Exception 异常
     */
    void updateJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception;

    /**
     * 删除任务日期定义
     * @param id 任务日期定义ID
     * @throws Exception 异常
     */
    void deleteJobCalendarDate(String id) throws Exception;
}
