/*
 * Job service built on QuartzJdbcDaoSupport that persists jobs through JobDao, changes their
 * scheduling state and reads the calendars linked to a job. Scheduling and unscheduling only set
 * the job's status to "C" or "D" and then run the same update as update(job), so schedule state
 * lives in the job row. Calendar lookups go from the link DAO to the calendar DAO and then to its
 * date DAO. The inherited JDBC support serves both the direct last-state SQL update and the query
 * builders this service creates, which reuse it.
 */
package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.modules.system.quartz.core.QuartzJdbcDaoSupport;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarToJobDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobDao;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.exception.NotJobInstanceException;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.SchedulerService;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * JobService的实现
 * 
 */
public class JobServiceImpl extends QuartzJdbcDaoSupport implements JobService
{

    /**
     * 调度一个任务
     * 
     * @param job
     *            Job对象不能为空
     */
    public void scheduleJob(Job job) throws NotJobInstanceException
    {
        // 设置任务状态
        job.setStatus("C");

        // 更新JOB
        this.update(job);
    }

    /**
     * 取得JobCalendar定义列表
     * 
     * @param job
     *            Job对象不能为空
     * @return JobCalendar定义列表
     */
    public List<Pair<JobCalendar, List<JobCalendarDate>>> getJobCalendars(Job job)
    {
        // 取得job id
        String jobId = job.getId();

        // 根据job id获取所引用的JobCalendar id列表
        List<JobCalendarToJob> jobCalendarToJobs = jobCalendarToJobDao.getByJob(jobId);

        // 用Set来去除重复的项
        Set<String> jobCalendarIds = new HashSet<String>();

        // 取出JobCalendar id
        for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobs)
        {
            // Collecting into a HashSet drops duplicate links, so a calendar linked twice yields
            // one pair; the result follows the set's iteration order, not the order of the links.
            jobCalendarIds.add(jobCalendarToJob.getJobCalendarId());
        }

        // 声明列表
        List<Pair<JobCalendar, List<JobCalendarDate>>> jobCalendars = new ArrayList<Pair<JobCalendar, List<JobCalendarDate>>>(jobCalendarIds.size());

        // 遍历JobCalendar id
        for (String jobCalendarId : jobCalendarIds)
        {
            JobCalendar jobCalendar = jobCalendarDao.get(jobCalendarId);

            // Dates are fetched per calendar, one DAO call each, through the date DAO held by the
            // calendar DAO.
            List<JobCalendarDate> jobCalendarDates = jobCalendarDao.getJobCalendarDateDao().getByJobCalendar(jobCalendar.getId());

            // Each pair holds a calendar on the left and its dates on the right.
            Pair<JobCalendar, List<JobCalendarDate>> pair = new Pair<JobCalendar, List<JobCalendarDate>>(jobCalendar, jobCalendarDates);

            jobCalendars.add(pair);
        }

        return jobCalendars;
    }

    /**
     * 调度多个任务
     * 
     * @param jobs
     *            需要被调度的Job集合。Job集合不能为空
     */
    public void scheduleJobs(Collection<Job> jobs) throws NotJobInstanceException
    {
        // A null collection fails here with IllegalArgumentException; an empty one does nothing.
        Assert.notNull(jobs, "被调度的Job集合不能为空");

        for (Job job : jobs)
        {
            // Jobs are handled one by one in the collection's order, each getting status "C" and
            // its own update call.
            scheduleJob(job);
        }
    }

    /**
     * 取消调度一个任务
     * 
     * @param job
     *            Job对象不能为空
     */
    public void unScheduleJob(Job job) throws NotJobInstanceException
    {
        // 设置任务状态
        job.setStatus("D");

        // 更新JOB
        this.update(job);
    }

    /**
     * 创建新的JobQueryService查询接口
     * 
     * @return 新的JobQueryService查询接口
     */
    public JobQueryService createJobQueryService()
    {
        // Passing this service as the JDBC support gives the query builder the same JdbcTemplate;
        // each call returns a new builder starting from no filters, page 1 and page size 0.
        JobQueryService jobQueryService = JobQueryServiceImpl.newInstance(this);

        return jobQueryService;
    }

    /**
     * 创建
     * 
     * @param job
     *            Job实体
     */
    public void save(Job job)
    {
        jobDao.save(job);
    }

    /**
     * 更新
     * 
     * @param job
     *            Job实体
     */
    public void update(Job job)
    {
        jobDao.update(job);
    }

    /**
     * 只更新最近一次运行的结果
     */
    public void updateLastState(String id, String lastState)
    {
        // Touches only last_state_ of the matching sys_job row; the placeholders take lastState
        // first, then id. An id with no row updates nothing and raises no error here, since the
        // returned row count is ignored.
        getJdbcTemplate().update("UPDATE sys_job SET last_state_ = ? WHERE id_ = ?", lastState, id);
    }

    /**
     * saveOrUpdate
     * 
     * @param job
     *            Job实体
     */
    public void saveOrUpdate(Job job)
    {
        Assert.notNull(job, "Job对象不能为空");

        // 如果job id已经赋值，则更新该job
        if (StringUtils.hasText(job.getId()))
        {
            // hasText decides the branch: an id of null, "" or "  " leads to save, while "J1"
            // leads to update.
            update(job);
        }
        // 否则认为job是新创建的job，所以持久化
        else
        {
            save(job);
        }
    }

    /**
     * 删除一个Job
     * 
     * @param id
     *            Job的id值
     */
    public void delete(String id)
    {
        jobDao.delete(id);
    }

    /**
     * 设置SchedulerService，通过Spring配置的方法
     */
    private SchedulerService schedulerService = null;

    /**
     * The DAOs are injected through the setters below and stay null until set.
     */
    private JobDao jobDao = null;

    private JobCalendarDao jobCalendarDao = null;

    private JobCalendarToJobDao jobCalendarToJobDao = null;

    public SchedulerService getSchedulerService()
    {
        return schedulerService;
    }

    public void setSchedulerService(SchedulerService schedulerService)
    {
        this.schedulerService = schedulerService;
    }

    public JobDao getJobDao()
    {
        return jobDao;
    }

    public void setJobDao(JobDao jobDao)
    {
        this.jobDao = jobDao;
    }

    public JobCalendarDao getJobCalendarDao()
    {
        return jobCalendarDao;
    }

    public void setJobCalendarDao(JobCalendarDao jobCalendarDao)
    {
        this.jobCalendarDao = jobCalendarDao;
    }

    public JobCalendarToJobDao getJobCalendarToJobDao()
    {
        return jobCalendarToJobDao;
    }

    public void setJobCalendarToJobDao(JobCalendarToJobDao jobCalendarToJobDao)
    {
        this.jobCalendarToJobDao = jobCalendarToJobDao;
    }
}
