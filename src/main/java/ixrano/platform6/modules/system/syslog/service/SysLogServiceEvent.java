/*
 * Callbacks taking a SysLog, one before and one after its insertion.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.syslog.dto.SysLog;

public interface SysLogServiceEvent {

    void beforInsert(SysLog sysLog);

    void afterInsert(SysLog sysLog);
}
