/*
 * On each polling tick, reads jobs in states "C", "D" and "S" from the job table and applies them
 * to the Quartz scheduler. "C" jobs get their calendars attached and are scheduled, then marked
 * "R". "D" jobs are removed from the scheduler and marked "S". "S" jobs in the system group are
 * deleted from the table. Services are fetched by bean name from the Spring context on each call.
 * Every exception is printed and kept inside execute, so neither a failed query nor a bad row
 * stops later ticks.
 */
package ixrano.platform6.modules.system.quartz.core.job;

import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.core.exception.JobException;
import ixrano.platform6.modules.system.quartz.core.exception.NotJobInstanceException;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.SchedulerService;
import ixrano.platform6.modules.system.quartz.core.utils.JobUtils;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Calendar;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.spi.MutableTrigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class PollingCheckStatusJob implements Job {
	private Logger logger = LoggerFactory.getLogger(PollingCheckStatusJob.class);

	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		try {
			JobQueryService queryService = getJobService().createJobQueryService();
			// Jobs already in "R" are not touched here. Only these three states require work on
			// the scheduler or the table.
			List<ixrano.platform6.modules.system.quartz.core.domain.Job> jobs = queryService.status(new String[]{"C", "D", "S"}).list();
			for (ixrano.platform6.modules.system.quartz.core.domain.Job job : jobs) {
				try {
					// An exception skips only this job; it is printed and the job is tried again
					// on the next tick.
					if (job.getStatus().equals("C")) {
						doCreateJob(job);
					} else if (job.getStatus().equals("D")) {
						doStopJob(job);
					} else if (job.getStatus().equals("S")) {
						// doStopJob sets "S", so a stopped job in the system group is removed from
						// the table on the next tick. Stopped jobs in any other group remain and
						// are revisited each tick without effect.
						doDeleteSystemGroupJob(job);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			// A failure before the loop, such as a failed query or a missing bean, skips the whole
			// tick.
			e.printStackTrace();
		}
	}

	private void doCreateJob(ixrano.platform6.modules.system.quartz.core.domain.Job job) throws NotJobInstanceException {
		Scheduler scheduler = getSchedulerService().getScheduler();
		Assert.notNull(job, "Job对象不能为空");
		Assert.hasText(job.getName(), "Job的name属性不能为空");
		Assert.hasText(job.getCron(), "Job的cron属性不能为空");

		// Calendars are read before the Quartz objects are built. A null or empty list leaves the
		// trigger without a calendar.
		List<Pair<JobCalendar, List<JobCalendarDate>>> jobCalendars = getJobService().getJobCalendars(job);

		// 组合Job和Trigger
		JobDetail jobDetail = JobUtils.jobDomain2JobDetail(job);
		Trigger trigger = JobUtils.jobDomain2Trigger(job);

		try {
			// 加入日历
			if (null != jobCalendars && 0 != jobCalendars.size()) {
				// Combines all of the job's calendars into one Quartz calendar. The left value is
				// the name it is stored under and the name the trigger will refer to.
				Pair<String, Calendar> calendarInfo = JobUtils.jobCalendar2QuartzCalendar(jobCalendars);
				// 存储(或替换同名的)日历并指定当前Job, 日历修改后的排除日期由此生效
				scheduler.addCalendar(calendarInfo.getLeftObject(), calendarInfo.getRightObject(), true, true);
				// 更新当前Trigger的日历名称
				MutableTrigger mutableTrigger = (MutableTrigger) trigger;
				// The cast requires JobUtils to return a MutableTrigger. The name has to be set
				// before scheduling, because the trigger is stored with the name it carries at
				// that point.
				mutableTrigger.setCalendarName(calendarInfo.getLeftObject());

			}

			JobKey jobKey = jobDetail.getKey();
			// scheduleJob fails if the key is already stored. For an existing key, scheduleJobs
			// with replace set to true overwrites the stored job and its trigger instead.
			boolean isJobExists = scheduler.checkExists(jobKey);

			if (!isJobExists) {
				scheduler.scheduleJob(jobDetail, trigger);
			} else {
				Map<JobDetail, List<Trigger>> triggersAndJobs = new HashMap<JobDetail, List<Trigger>>();
				List<Trigger> list = new ArrayList<>();
				list.add(trigger);
				triggersAndJobs.put(jobDetail, list);
				scheduler.scheduleJobs(triggersAndJobs, true);
			}

			// Status changes to "R" only after scheduling has succeeded. A scheduler error leaves
			// the row in "C", so the next tick tries again.
			job.setStatus("R");
			getJobService().update(job);
		} catch (SchedulerException e) {
			throw new JobException("Job调度出错", e);
		}

	}

	private void doDeleteSystemGroupJob(ixrano.platform6.modules.system.quartz.core.domain.Job job) throws NotJobInstanceException {
		// The group name is compared exactly. An "S" job with a null group or any other group is
		// kept.
		if ("ixrano_default_system_job_group".equals(job.getGroup())) {
			getJobService().delete(job.getId());
			logger.info("成功删除名为[" + job.getName() + "]的，隶属于[ixrano_default_system_job_group]组的Job");
		}

	}

	/**
	 * Only the job key is taken from the built JobDetail, yet name and cron must still be present
	 * for the asserts to pass.
	 */
	private void doStopJob(ixrano.platform6.modules.system.quartz.core.domain.Job job) throws NotJobInstanceException {
		Scheduler scheduler = getSchedulerService().getScheduler();
		Assert.notNull(job, "Job对象不能为空");
		Assert.hasText(job.getName(), "Job的name属性不能为空");
		Assert.hasText(job.getCron(), "Job的cron属性不能为空");

		// 组合Job和Trigger
		JobDetail jobDetail = JobUtils.jobDomain2JobDetail(job);
		// 停止
		JobKey jobKey = jobDetail.getKey();
		try {
			// deleteJob also removes the job's triggers. It returns false without an error when
			// the key is absent, so the row still moves to "S".
			scheduler.deleteJob(jobKey);
			job.setStatus("S");
			getJobService().update(job);

		} catch (SchedulerException e) {
			throw new JobException("未能删除指定的Job[" + job.getName() + "]", e);
		}
	}

	/**
	 * The lookup happens on every call, so the Spring context must be ready before the first tick
	 * fires.
	 */
	public JobService getJobService() {
		return (JobService) SpringFactory.getBean("ixrano.quartz.jobService");
	}

	public SchedulerService getSchedulerService() {
		return (SchedulerService) SpringFactory.getBean("ixrano.quartz.schedulerService");
	}
}
