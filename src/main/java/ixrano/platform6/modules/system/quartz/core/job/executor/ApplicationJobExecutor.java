package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

import org.quartz.JobExecutionContext;

/**
 * Job的协议接受器
 */
public interface ApplicationJobExecutor {
	
	/**
	 * 判断是否可以接受指定的Job
	 * 
	 * @param job
	 *            请求接受的作业
	 * @return
	 * 			true/false
	 */
	boolean accept(Job job);
	
	/**
	 * 执行指定的Job 
	 * 
	 * @param job Job实例
	 * @param jobExecutionContext 当前上下文
	 */
	void execute(Job job,JobExecutionContext jobExecutionContext);
}
