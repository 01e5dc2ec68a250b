/*
 * Runs the work for one Quartz firing; DelegateJob calls it with the firing's context.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.job;

import org.quartz.JobExecutionContext;

/**
 * 执行 Quartz 触发的任务
 */
public interface JobExecutor {

    void execute(JobExecutionContext jobExecutionContext);
}
