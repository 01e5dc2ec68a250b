/*
 * Gives the name of the current scheduler instance.
 */
package ixrano.platform6.modules.system.quartz.core.service;

/**
 * 调度实例
 */
public interface InstanceService {

    String getInstanceName();
}
