/*
 * Before the scheduler starts, reloads each job whose stored status is "R" and passes the list to
 * the job service to schedule again. The job service must be injected through the setter before
 * beforeStart runs, or the first call fails with a NullPointerException.
 */
package ixrano.platform6.modules.system.quartz.core.heartbeat.listener.impl;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.exception.JobException;
import ixrano.platform6.modules.system.quartz.core.exception.NotJobInstanceException;
import ixrano.platform6.modules.system.quartz.core.heartbeat.listener.SchedulerStateChangedListenerSupport;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;

import java.util.List;

import org.quartz.Scheduler;

/**
 * 已注册Job的重新装载
 */
public class SchedulerStateChangedListenerImpl extends SchedulerStateChangedListenerSupport {

	/** 
	 * 将所有已注册的Job重新装载入调度器
	 */
	@Override
	public void beforeStart(Scheduler scheduler){
		JobQueryService jobQueryService = jobService.createJobQueryService();
		// 注册
		List<Job> jobs = jobQueryService//
		.status(new String[]{"R"})//
		.list();
		try {
			// Any job that is not a valid job instance aborts the whole reload. Because
			// beforeStart declares no checked exceptions, the JobException thrown here is
			// unchecked and reaches whoever starts the scheduler.
			jobService.scheduleJobs(jobs);
		} catch (NotJobInstanceException e) {
			throw new JobException(e.getMessage(),e);
		}
	}
	/**
	 * job服务
	 */
	private JobService jobService = null;
	public JobService getJobService() {
		return jobService;
	}
	public void setJobService(JobService jobService) {
		this.jobService = jobService;
	}
}
