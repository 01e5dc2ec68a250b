/*
 * After the scheduler starts, replaces any earlier polling job with a new PollingCheckStatusJob
 * and a cron trigger that share one key. After each start there is then one polling job, driven by
 * the cron value current at that moment.
 */
package ixrano.platform6.modules.system.quartz.core.job;

import ixrano.platform6.modules.system.quartz.core.heartbeat.listener.SchedulerStateChangedListenerSupport;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class BackgroundMonitorTrigger extends SchedulerStateChangedListenerSupport {

	/**
	 * Default cron fires at second 0 of every minute, so polling runs once a minute. A new value
	 * set through the setter only takes effect at the next afterStart.
	 */
	private String pollingCheckStatusCron = "0 0/1 * * * ? ";

	/**
	 * 调度器启动后执行
	 */
	@Override
	public void afterStart(Scheduler scheduler) {
		try {
			JobKey jobKey = JobKey.jobKey("quartz_job_poll_job_key");
			JobDetail jobDetail = scheduler.getJobDetail(jobKey);
			// Deleting the old job also removes its triggers. Scheduling the same key again
			// without this step would fail because the job already exists.
			if (jobDetail != null) {
				scheduler.deleteJob(jobKey);
			}
			jobDetail = JobBuilder.newJob(PollingCheckStatusJob.class).withIdentity("quartz_job_poll_job_key").build();
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity("quartz_job_poll_job_key").withSchedule(CronScheduleBuilder.cronSchedule(pollingCheckStatusCron)).build();
			scheduler.scheduleJob(jobDetail, trigger);
		} catch (Exception ex) {
			// Any scheduler failure, including an invalid cron expression, is rethrown unchecked
			// out of afterStart.
			throw new RuntimeException(ex);
		}
	}

	public String getPollingCheckStatusCron() {
		return pollingCheckStatusCron;
	}

	public void setPollingCheckStatusCron(String pollingCheckStatusCron) {
		this.pollingCheckStatusCron = pollingCheckStatusCron;
	}
}
