/*
 * Contract for turning two untyped arguments into a log Record.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.modules.system.syslog.service.Record;

public interface RecordFactory {
    Record createRecord(Object obj1, Object obj2);
}
