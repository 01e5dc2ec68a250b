/*
 * Supplies a Record that produces no log: both arguments are ignored, and its doBuilderSysLog
 * always returns null.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.modules.system.syslog.service.Record;

/**
 * 取消日志记录
 */
public class UnNeedLogFactory implements RecordFactory {
    /**
     * @return 不生成日志的Record
     */
    @Override
    public Record createRecord(Object _new, Object _old) {
        // A new anonymous Record is created on every call.
        return new Record() {
            @Override
            public SysLog doBuilderSysLog() {
                return null;
            }
        };
    }
}
