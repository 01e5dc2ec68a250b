/*
 * Supplies the instance name by passing each call straight to an injected InstanceService.
 * setInstanceService must be called before getInstanceName, or that call throws a
 * NullPointerException.
 */
package ixrano.platform6.modules.system.quartz.core.utils;

import ixrano.platform6.modules.system.quartz.core.qvm.instance.InstanceNameProvider;
import ixrano.platform6.modules.system.quartz.core.service.InstanceService;

public class InstanceNameProviderImpl implements InstanceNameProvider {

    @Override
    public String getInstanceName() {
        return instanceService.getInstanceName();
    }

    /*
     * 依赖注入区
     */
    private InstanceService instanceService = null;

    public InstanceService getInstanceService() {
        return instanceService;
    }

    public void setInstanceService(InstanceService instanceService) {
        this.instanceService = instanceService;
    }

}
