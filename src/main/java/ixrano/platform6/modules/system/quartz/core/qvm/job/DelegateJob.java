/*
 * Single Quartz job class that hands each firing to the JobExecutor bean from Spring; runtime
 * failures are wrapped as JobExecutionException so Quartz records them as job errors.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.job;

import ixrano.platform6.core.spring.SpringFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz 中所有任务的类: 交给 Spring 容器中的 JobExecutor 执行
 */
public class DelegateJob implements Job {

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            SpringFactory.getBean(JobExecutor.class).execute(jobExecutionContext);
        } catch (RuntimeException e) {
            throw new JobExecutionException(e);
        }
    }
}
