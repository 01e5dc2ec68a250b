/*
 * Stores, updates and deletes task definitions, marks tasks to be scheduled or stopped, lists the
 * calendars a task uses with their excluded dates, and creates JobQueryService instances for
 * searching. The scheduling methods throw NotJobInstanceException for an invalid definition, and
 * updateLastState changes only the result of the last run.
 */
package ixrano.platform6.modules.system.quartz.core.service;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.core.exception.NotJobInstanceException;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.util.Collection;
import java.util.List;

/**
 * 任务定义及其调度状态: 调度与停止只改状态(C、D), 由轮询任务交给 Quartz
 */
public interface JobService {

    /** 状态改为 C: 待调度 */
    void scheduleJob(Job job) throws NotJobInstanceException;

    void scheduleJobs(Collection<Job> jobs) throws NotJobInstanceException;

    /** 状态改为 D: 待停止 */
    void unScheduleJob(Job job) throws NotJobInstanceException;

    /** 任务使用的日历及各自的排除日期 */
    List<Pair<JobCalendar, List<JobCalendarDate>>> getJobCalendars(Job job);

    JobQueryService createJobQueryService();

    void save(Job job);

    void update(Job job);

    /** 只更新最近一次运行的结果 */
    void updateLastState(String id, String lastState);

    void saveOrUpdate(Job job);

    void delete(String id);
}
