/*
 * Builds a Quartz scheduler in its constructor and ties its start and stop to the Spring
 * lifecycle. On start it calls beforeStart on every SchedulerStateChangedListenerSupport bean,
 * starts the scheduler, then calls afterStart on the same kind of beans; stop shuts it down. The
 * application context must be injected before start, because the listeners are looked up from it.
 */
package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.modules.system.quartz.core.heartbeat.listener.SchedulerStateChangedListenerSupport;
import ixrano.platform6.modules.system.quartz.core.service.SchedulerService;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;

/**
 * 创建 Quartz 调度器(内存中保存任务), 在 Spring 容器启动完成后启动它:
 * 先调用各 SchedulerStateChangedListenerSupport 的 beforeStart, 启动后调用 afterStart; 容器关闭时停止
 */
public class SchedulerServiceImpl implements SchedulerService, SmartLifecycle, ApplicationContextAware {

    private final Scheduler scheduler;

    private ApplicationContext applicationContext;

    /**
     * Settings: a named instance, no update check, a pool of five worker threads and an in-memory
     * job store, so jobs and triggers are lost when the process stops.
     */
    public SchedulerServiceImpl() throws SchedulerException {
        Properties properties = new Properties();
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "ixranoQuartzScheduler");
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_SKIP_UPDATE_CHECK, "true");
        properties.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
        properties.setProperty("org.quartz.threadPool.threadCount", "5");
        properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
        // Quartz keeps schedulers by instance name, so another instance of this class in the same
        // JVM gets this same scheduler while it is not shut down.
        this.scheduler = new StdSchedulerFactory(properties).getScheduler();
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void start() {
        try {
            // Listeners are looked up again for the after hooks; a runtime exception from
            // beforeStart ends startup before the scheduler starts.
            for (SchedulerStateChangedListenerSupport listener : listeners()) {
                listener.beforeStart(scheduler);
            }
            scheduler.start();
            for (SchedulerStateChangedListenerSupport listener : listeners()) {
                listener.afterStart(scheduler);
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException("Quartz 调度器启动失败", e);
        }
    }

    @Override
    public void stop() {
        try {
            // true waits for running jobs to finish before returning.
            scheduler.shutdown(true);
        } catch (SchedulerException e) {
            throw new IllegalStateException("Quartz 调度器停止失败", e);
        }
    }

    @Override
    public boolean isRunning() {
        try {
            // Running means started and not yet shut down; a Quartz scheduler cannot start again
            // after shutdown, so start after stop fails with IllegalStateException.
            return scheduler.isStarted() && !scheduler.isShutdown();
        } catch (SchedulerException e) {
            // A scheduler that cannot report its state counts as not running.
            return false;
        }
    }

    private Iterable<SchedulerStateChangedListenerSupport> listeners() {
        return applicationContext.getBeansOfType(SchedulerStateChangedListenerSupport.class).values();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
