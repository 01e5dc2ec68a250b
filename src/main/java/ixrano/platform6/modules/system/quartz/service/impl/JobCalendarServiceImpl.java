/*
 * Maintains job calendars, their dates and the links between calendars and jobs through three
 * DAOs, writing an audit entry through SysLogUtil for each change. When a date is added, or a
 * calendar or date is changed or removed, the linked jobs whose status is R are collected with
 * getJobsUsingCalendar. They are then passed to rescheduleJobs, so running jobs follow the new
 * calendar. The affected jobs are gathered while the links still exist and rescheduled only after
 * the DAO write.
 */
package ixrano.platform6.modules.system.quartz.service.impl;

import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.service.ServiceBase;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDateDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarToJobDao;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.exception.NotJobInstanceException;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.SchedulerService;
import ixrano.platform6.modules.system.quartz.service.JobCalendarService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Service
public class JobCalendarServiceImpl extends ServiceBase implements JobCalendarService {

    /**
     * These collaborators are optional; if one is absent, the methods that use it fail with
     * NullPointerException when called.
     */
    @Autowired(required = false)
    private JobCalendarDao jobCalendarDao;

    @Autowired(required = false)
    private JobCalendarDateDao jobCalendarDateDao;

    @Autowired(required = false)
    private JobCalendarToJobDao jobCalendarToJobDao;

    @Autowired(required = false)
    private SchedulerService schedulerService;

    @Autowired(required = false)
    private JobService jobService;

    @Override
    public void insert(BeanBase bean) throws DaoException {

    }

    @Override
    public void delete(BeanBase bean) throws DaoException {

    }

    @Override
    public void update(BeanBase bean) throws DaoException {

    }

    /**
     * With a non-blank jobId, follows each of the job's links to its calendar with one DAO get per
     * link, keeping link order. A null or blank jobId instead returns every calendar, not an empty
     * list.
     */
    @Override
    public List<JobCalendar> loadJobCalendars(String jobId){
        List<JobCalendar> result;
        if (StringUtils.hasText(jobId)) {
            result = new ArrayList<>();
            List<JobCalendarToJob> jobCalendarToJobs = this.jobCalendarToJobDao.getByJob(jobId);
            for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobs) {
                String jobCalendarId = jobCalendarToJob.getJobCalendarId();
                JobCalendar jobCalendar = this.jobCalendarDao.get(jobCalendarId);
                result.add(jobCalendar);
            }
        } else {
            result = this.jobCalendarDao.list();
        }
        return result;
    }

    /**
     * A null or blank calendar id yields a new empty list rather than all dates, unlike
     * loadJobCalendars.
     */
    @Override
    public List<JobCalendarDate> loadJobCalendarDates(String jobCalenderId){
        List<JobCalendarDate> result;
        if (StringUtils.hasText(jobCalenderId)) {
            result = jobCalendarDateDao.getByJobCalendar(jobCalenderId);
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 重新调度任务
     * @param jobs 任务列表
     * @throws NotJobInstanceException 未遵照Quartz进行有效的任务定义
     * @throws SchedulerException 无法由Quartz重新调度
     */
    protected void rescheduleJobs(Set<Job> jobs) throws NotJobInstanceException, SchedulerException {
        // All jobs are unscheduled first and then scheduled again. Both only set the status; the
        // poller then schedules each job again, replacing its calendar with the current dates.
        for (Job job : jobs) {
            jobService.unScheduleJob(job);
        }
        for (Job job : jobs) {
            jobService.scheduleJob(job);
        }
    }

    /**
     * 获得所有使用某日历的任务
     * @param jobCalendar 日历
     * @return 任务列表
     */
    protected Set<Job> getJobsUsingCalendar(JobCalendar jobCalendar) {
        // Makes one query per link. Jobs in any status other than R are left out, so stopped jobs
        // are not started by a calendar change.
        List<JobCalendarToJob> jobCalendarToJobs = jobCalendarToJobDao.getByJobCalendar(jobCalendar.getId());
        Set<Job> jobs = new HashSet<>();
        for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobs) {
            String jobId = jobCalendarToJob.getJobId();
            JobQueryService jobQueryService = jobService.createJobQueryService();
            Job job = jobQueryService.id(jobId).unique();
            if ("R".equals(job.getStatus())) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    @Override
    public JobCalendar getJobCalendar(String id) {
        return jobCalendarDao.get(id);
    }

    @Override
    public void addJobCalendar(JobCalendar jobCalendar) throws Exception {
        jobCalendarDao.save(jobCalendar);
        SysLogUtil.log4Insert(jobCalendar);
    }

    @Override
    public void updateJobCalendar(JobCalendar jobCalendar) throws Exception {
        // The stored calendar is loaded, overwritten with the incoming values and written back
        // with update, so the request object itself is not what gets persisted.
        String id = jobCalendar.getId();
        JobCalendar objOld = getJobCalendar(id);
        // Logged with its own read of the stored values: the entry is built later on the log
        // thread, after the copy below has overwritten objOld.
        SysLogUtil.log4Update(jobCalendar,getJobCalendar(id));
        // Detaching objOld from the Hibernate session means the copied values reach the database
        // only through jobCalendarDao.update below, not through an automatic flush of a managed
        // entity.
        this.hibernateDao.evict(objOld);
        try {
            PojoUtil.copyProperties(objOld,jobCalendar,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PojoUtil.setSysProperties(objOld, PlatformConstant.OpType.update);
        // This update does not touch the link table, so collecting the jobs before or after it
        // gives the same set.
        Set<Job> jobs = getJobsUsingCalendar(objOld);
        jobCalendarDao.update(objOld);
        rescheduleJobs(jobs);
    }

    @Override
    public void deleteJobCalendar(String id) throws Exception {
        // Order matters: the affected jobs are collected first, because once the links are deleted
        // getByJobCalendar finds none and no job would be rescheduled. The links are removed
        // before the calendar row, and the audit entry written last uses the object read at the
        // start.
        JobCalendar jobCalendar = getJobCalendar(id);
        Set<Job> jobs = getJobsUsingCalendar(jobCalendar);
        for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobDao.getByJobCalendar(jobCalendar.getId())) {
            jobCalendarToJobDao.delete(jobCalendarToJob.getId());
        }
        jobCalendarDao.delete(jobCalendar.getId());
        rescheduleJobs(jobs);
        SysLogUtil.log4Delete(jobCalendar);
    }

    @Override
    public JobCalendarDate getJobCalendarDate(String id) {
        return jobCalendarDateDao.get(id);
    }

    @Override
    public void addJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception {
        // The calendar id and the calendar itself are checked before saving, so no date is saved
        // for a missing calendar. The date is saved before rescheduling, so the rescheduled jobs
        // see it.
        Assert.notNull(jobCalendarDate.getJobCalendarId(), "JobCalendar的主键不能为空");
        String jobCalendarId = jobCalendarDate.getJobCalendarId();
        JobCalendar jobCalendar = jobCalendarDao.get(jobCalendarId);
        Assert.notNull(jobCalendar, String.format("未找到主键为[%s]的JobCalendar对象", jobCalendarId));
        jobCalendarDateDao.save(jobCalendarDate);
        Set<Job> jobs = getJobsUsingCalendar(jobCalendar);
        rescheduleJobs(jobs);
        SysLogUtil.log4Insert(jobCalendarDate);
    }

    @Override
    public void updateJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception {
        // The previous values are read before the write for the audit entry. The calendar checked
        // and rescheduled is the one named by the incoming date, so if the date moves to another
        // calendar, jobs of the calendar it left are not rescheduled here.
        JobCalendarDate objOld = getJobCalendarDate(jobCalendarDate.getId());
        Assert.notNull(jobCalendarDate.getJobCalendarId(), "JobCalendar的主键不能为空");
        String jobCalendarId = jobCalendarDate.getJobCalendarId();
        JobCalendar jobCalendar = jobCalendarDao.get(jobCalendarId);
        Assert.notNull(jobCalendar, String.format("未找到主键为[%s]的JobCalendar对象", jobCalendarId));
        jobCalendarDateDao.update(jobCalendarDate);
        Set<Job> jobs = getJobsUsingCalendar(jobCalendar);
        rescheduleJobs(jobs);
        SysLogUtil.log4Update(jobCalendarDate,objOld);
    }

    @Override
    public void deleteJobCalendarDate(String id) throws Exception {
        // The date is read before deletion, both to find its calendar and to keep its values for
        // the audit entry written after the delete. An unknown id fails the first assertion.
        JobCalendarDate jobCalendarDate = getJobCalendarDate(id);
        Assert.notNull(jobCalendarDate, String.format("未找到主键为[%s]的jobCalendarDate对象", id));
        Assert.notNull(jobCalendarDate.getJobCalendarId(), "JobCalendar的主键不能为空");
        String jobCalendarId = jobCalendarDate.getJobCalendarId();
        JobCalendar jobCalendar = jobCalendarDao.get(jobCalendarId);
        Assert.notNull(jobCalendar, String.format("未找到主键为[%s]的JobCalendar对象", jobCalendarId));
        jobCalendarDateDao.delete(id);
        Set<Job> jobs = getJobsUsingCalendar(jobCalendar);
        rescheduleJobs(jobs);
        SysLogUtil.log4Delete(jobCalendarDate);
    }
}
