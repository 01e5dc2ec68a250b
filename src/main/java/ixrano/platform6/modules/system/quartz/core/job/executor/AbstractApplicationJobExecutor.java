/*
 * Base for executors chosen by protocol. A job is accepted when its type exactly equals the
 * protocol name the subclass returns from getProtocal, compared case-sensitively.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.QuartzJdbcDaoSupport;
import ixrano.platform6.modules.system.quartz.core.domain.Job;

import org.quartz.JobExecutionContext;

/**
 * 抽象JobExecutor 定义常规的协议扩展点
 */
public abstract class AbstractApplicationJobExecutor extends QuartzJdbcDaoSupport implements ApplicationJobExecutor {

	@Override
	public boolean accept(Job job) {
		String protocal = getProtocal();
		String type = job.getType();
		// A job with a null type is simply rejected, but a subclass returning a null protocol name
		// would throw here.
		if(protocal.equals(type)){
			return true;
		}else {
			return false;
		}
	}
	
	
	@Override
	public abstract void execute(Job job, JobExecutionContext jobExecutionContext);
	
	/**
	 * 协议名称
	 */
	protected abstract String getProtocal();
	
}
