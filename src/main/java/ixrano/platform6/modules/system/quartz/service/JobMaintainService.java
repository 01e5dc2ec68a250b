package ixrano.platform6.modules.system.quartz.service;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;

import java.util.List;

/**
 * Keeps jobs together with their calendar links and their quartz-module variables. jobCalendarIds
 * is split on commas with no trimming, and a blank value links no calendars. Adding or updating a
 * job with status R also schedules it.
 */
public interface JobMaintainService {

    /**
     * 添加任务
     * @param job 添加的任务
     * @param jobCalendarIds 逗号隔开的任务日历ID
     * @param variableList 变量列表
     * @throws Exception 异常
     */
    void addJob(Job job, String jobCalendarIds, List<Variable> variableList) throws Exception;

    /**
     * 更新任务
     * @param job 更新的任务
     * @param jobCalendarIds 逗号隔开的任务日历ID
     * @param variableList 变量列表
     * @throws Exception 异常
     */
    void updateJob(Job job, String jobCalendarIds, List<Variable> variableList) throws Exception;

    /**
     * 删除任务
     * @param job 欲删除任务
     * @throws Exception 异常
     */
    void deleteJob(Job job) throws Exception;

    /**
     * 删除自定义任务
     * @param job 欲删除任务
     * @throws Exception 异常
     */
    void deleteUploadedJob(Job job) throws Exception;

    /**
     * 查找任务的所有日历
     * @param jobId 任务ID
     * @return 任务的所有日历
     */
    List<JobCalendarToJob> findJobCalendarToJob(String jobId);
}
