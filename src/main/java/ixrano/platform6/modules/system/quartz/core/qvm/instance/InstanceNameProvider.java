/*
 * Supplies the name that identifies this scheduler instance.
 */
package ixrano.platform6.modules.system.quartz.core.qvm.instance;

/**
 * 调度实例的名称
 */
public interface InstanceNameProvider {

    String getInstanceName();
}
