/*
 * Base for beans called around scheduler start; SchedulerServiceImpl calls both hooks on every
 * bean of this type, and by default they do nothing.
 */
package ixrano.platform6.modules.system.quartz.core.heartbeat.listener;

import org.quartz.Scheduler;

/**
 * 调度器启动前后的回调, 默认不做任何事
 */
public abstract class SchedulerStateChangedListenerSupport {

    public void beforeStart(Scheduler scheduler) {
    }

    public void afterStart(Scheduler scheduler) {
    }
}
