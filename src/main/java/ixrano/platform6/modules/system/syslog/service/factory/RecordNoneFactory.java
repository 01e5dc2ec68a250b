/*
 * Creates RecordNone records from two String arguments, the module title then the log title, and
 * rejects anything else.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.modules.system.syslog.service.Record;

import org.springframework.util.Assert;

public class RecordNoneFactory implements RecordFactory {
    /**
     * 方法说明：创建新的Record实例
     *
     * @param obj1 字符串参数1
     * @param obj2 字符串参数2
     * @return Record
     */
    @Override
    public Record createRecord(Object obj1, Object obj2) {
        String arg1 = null;
        String arg2 = null;
        if (obj1 instanceof String) {
            arg1 = obj1.toString();
            if (obj2 instanceof String) {
                arg2 = obj2.toString();
            } else {
                throw new IllegalArgumentException(getClass().getSimpleName() + "参数obj2仅支持String");
            }
        } else {
            // A null obj1 fails here through Spring's Assert, which throws
            // IllegalArgumentException with its own message; only a non-null, non-String value
            // reaches the factory's message below.
            Assert.notNull(obj1);
            throw new IllegalArgumentException(getClass().getSimpleName() + "参数obj1仅支持String");
        }

        return new RecordNone(arg1, arg2);
    }
}
