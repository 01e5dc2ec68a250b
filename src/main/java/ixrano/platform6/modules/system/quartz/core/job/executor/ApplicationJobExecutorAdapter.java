/*
 * Quartz-facing entry point. It reads the "id" from the merged job data map and loads the stored
 * job. If that row no longer exists, it deletes the Quartz job and skips the run. Otherwise it
 * binds the context to the current thread and passes the job to the main executor.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.qvm.job.JobExecutor;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.springframework.util.Assert;

/**
 * Job执行适配器,适配至Quartz引擎
 *
 */
public class ApplicationJobExecutorAdapter implements JobExecutor {
	/**
	 * 执行指定的作业
	 */
	@Override
	public void execute(JobExecutionContext jobExecutionContext) {
		// The merged map combines job detail and trigger data, with trigger entries winning on
		// equal keys.
		JobDataMap  jobDataMap = jobExecutionContext.getMergedJobDataMap();
		String 		jobId   = jobDataMap.getString("id");
		// A missing id fails here with IllegalArgumentException before any lookup is made.
		Assert.notNull(jobId,"必须指定被运行的任务的主键");
		JobQueryService queryService = jobService.createJobQueryService();
		Job 			job		     = queryService.id(jobId).unique();
		try {
			// 任务已不存在时，删除对应的调度任务
			if(job == null){
				// Deleting the Quartz job also drops its triggers, so an orphaned entry stops
				// firing after this run.
				jobExecutionContext.getScheduler().deleteJob(jobExecutionContext.getJobDetail().getKey());
				return;
			}
		} catch (SchedulerException e) {
			// If the deletion itself fails, the error is printed, the run is still skipped, and
			// the next firing retries the deletion.
			e.printStackTrace();
			return;
		}
		// 将上下文存入当前线程，供保存执行历史时使用
		applicationJobExecutor.setJobExecutionContext(jobExecutionContext);
		// The main executor clears the thread-bound context in its finally block, so the context
		// does not leak to the next run on this worker thread.
		applicationJobExecutor.execute(job,jobExecutionContext);
	}
	////////////////////////////////////////////////////////////////////////////
	// 属性段
	////////////////////////////////////////////////////////////////////////////
	private JobService				jobService 		= null;
	/**
	 * Typed as the concrete class because setJobExecutionContext is not part of the
	 * ApplicationJobExecutor interface.
	 */
	private MainApplicationJobExecutor applicationJobExecutor = null;
	////////////////////////////////////////////////////////////////////////////
	// setter/getter定义段
	////////////////////////////////////////////////////////////////////////////
	public JobService getJobService() {
		return jobService;
	}
	public void setJobService(JobService jobService) {
		this.jobService = jobService;
	}
	public MainApplicationJobExecutor getApplicationJobExecutor() {
		return applicationJobExecutor;
	}
	public void setApplicationJobExecutor(
			MainApplicationJobExecutor applicationJobExecutor) {
		this.applicationJobExecutor = applicationJobExecutor;
	}
	
}
