/*
 * Gives access to the Quartz scheduler.
 */
package ixrano.platform6.modules.system.quartz.core.service;

import org.quartz.Scheduler;

/**
 * Quartz 调度器
 */
public interface SchedulerService {

    Scheduler getScheduler();
}
